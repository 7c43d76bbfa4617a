/*
 * Rebuilds a Contract.Article from a parcel by reading its fields in a fixed sequence: strings,
 * two dates as longs, more strings, four media lists decoded from strings, then three ints. A
 * parcel carries no field names, so this sequence has to match the write order exactly. One read
 * added, dropped or swapped shifts every field after it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Contract;
import org.pritetix.provider.MediaList;
import org.pritetix.util.db.Mapper;

/**
 * Creator of Contract.Article parcels; reads the fields in writeToParcel's order, -1 dates as null.
 */
public class ArticleCreator implements Parcelable.Creator<Contract.Article> {

	@Override
	public Contract.Article createFromParcel(Parcel source) {
		Contract.Article article = new Contract.Article();
		article.articleId = source.readString();
		article.categoryId = source.readString();
		article.url = source.readString();
		article.shortUrl = source.readString();
		article.title = source.readString();
		article.introduction = source.readString();
		article.content = source.readString();
		article.authors = source.readString();
		long publicationDate = source.readLong();
		// A date written as -1 comes back as null, so -1 cannot round-trip as a real date value.
		article.publicationDate = publicationDate == -1L ? null : Long.valueOf(publicationDate);
		long lastUpdatedDate = source.readLong();
		article.lastUpdatedDate = lastUpdatedDate == -1L ? null : Long.valueOf(lastUpdatedDate);
		article.imageTitle = source.readString();
		article.imageUrl = source.readString();
		article.imageFile = source.readString();
		article.imageOriginalUrl = source.readString();
		article.imageOriginalFile = source.readString();
		article.thumbnailUrl = source.readString();
		article.thumbnailFile = source.readString();
		// Each media list travels as a string and is turned back into a list by
		// MediaList.fromString.
		article.audios = MediaList.fromString(source.readString());
		article.videos = MediaList.fromString(source.readString());
		article.articleImages = MediaList.fromString(source.readString());
		article.fullImages = MediaList.fromString(source.readString());
		article.service = source.readString();
		// Booleans travel as ints and are mapped back through Mapper.booleanFromInt.
		article.rtl = Mapper.booleanFromInt(source.readInt());
		article.starred = Mapper.booleanFromInt(source.readInt());
		// photogalleriesCount always comes back non-null, because the parcel holds a plain int
		// with no null marker.
		article.photogalleriesCount = Integer.valueOf(source.readInt());
		return article;
	}

	@Override
	public Contract.Article[] newArray(int size) {
		return new Contract.Article[size];
	}
}
