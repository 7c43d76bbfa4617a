/*
 * Rebuilds a Contract.Multimedia from a parcel by reading each field in one fixed order, so the
 * sequence of reads here must match the writing side exactly. A single read out of step shifts
 * every later field and may throw on a type mismatch.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Contract;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;
import org.pritetix.util.db.Mapper;

/**
 * Creator of Contract.Multimedia parcels; reads the fields in writeToParcel's order, -1 longs as
 * null.
 */
public class MultimediaCreator implements Parcelable.Creator<Contract.Multimedia> {

	@Override
	public Contract.Multimedia createFromParcel(Parcel source) {
		Contract.Multimedia multimedia = new Contract.Multimedia();
		long id = source.readLong();
		// A stored -1 becomes a null id; any other value is boxed as it is. publicationDate
		// follows the same rule.
		multimedia.id = id == -1L ? null : Long.valueOf(id);
		multimedia.multimediaId = source.readString();
		multimedia.type = Integer.valueOf(source.readInt());
		multimedia.title = source.readString();
		// Booleans travel as ints and are turned back by Mapper.
		multimedia.starred = Mapper.booleanFromInt(source.readInt());
		long publicationDate = source.readLong();
		multimedia.publicationDate = publicationDate == -1L ? null : Long.valueOf(publicationDate);
		multimedia.thumbnailUrl = source.readString();
		multimedia.thumbnailFile = source.readString();
		multimedia.imageOriginalUrl = source.readString();
		multimedia.imageOriginalFile = source.readString();
		multimedia.url = source.readString();
		multimedia.shortUrl = source.readString();
		multimedia.authors = source.readString();
		// The video and both galleries travel as strings and are rebuilt by their own fromString
		// methods.
		multimedia.video = Media.fromString(source.readString());
		multimedia.photogallery = MediaList.fromString(source.readString());
		multimedia.photogalleryThumbnails = MediaList.fromString(source.readString());
		multimedia.service = source.readString();
		multimedia.rtl = Mapper.booleanFromInt(source.readInt());
		return multimedia;
	}

	@Override
	public Contract.Multimedia[] newArray(int size) {
		return new Contract.Multimedia[size];
	}
}
