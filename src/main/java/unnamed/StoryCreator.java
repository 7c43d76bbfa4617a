/*
 * Rebuilds a Contract.Story from a parcel, reading strings and one long in a fixed order that must
 * match the writer field for field, or every later field shifts.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Contract;

/**
 * Creator of Contract.Story parcels; reads the fields in writeToParcel's order, a -1 date as null.
 */
public class StoryCreator implements Parcelable.Creator<Contract.Story> {

	@Override
	public Contract.Story createFromParcel(Parcel source) {
		Contract.Story story = new Contract.Story();
		story.storyId = source.readString();
		story.articleId = source.readString();
		story.title = source.readString();
		story.url = source.readString();
		story.twitterUrl = source.readString();
		story.thumbnailUrl = source.readString();
		story.thumbnailFile = source.readString();
		long publicationDate = source.readLong();
		// The date travels as a long, so -1 marks a missing date, and a real date of -1 would also
		// come back as null.
		story.publicationDate = publicationDate == -1L ? null : Long.valueOf(publicationDate);
		story.multimediaType = source.readString();
		return story;
	}

	@Override
	public Contract.Story[] newArray(int size) {
		return new Contract.Story[size];
	}
}
