/*
 * Describes one playable audio item: a Media holding url, file and title, plus display title,
 * description, type code and identifiers. Instances come only from the static factories, one per
 * type constant, each of which fills a fresh Media, or from a Parcel. The Parcel constructor and
 * writeToParcel handle the same fields in the same order, with booleans carried as ints through
 * Mapper and the media carried as its string form. getHash joins contentId, media url and
 * description into one key.
 */
package org.pritetix.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Clip;
import org.pritetix.provider.Contract.Program;
import org.pritetix.provider.Media;
import org.pritetix.util.db.Mapper;

import unnamed.PlayInfoCreator;

import org.pritetix.provider.Contract;
public class PlayInfo implements Parcelable {

	/**
	 * Values stored in type: the first three are streamed items built from a bare URL, and the
	 * last three are built from Contract article, program or clip objects.
	 */
	public static final int TYPE_LIVE = 0;
	public static final int TYPE_LIVE_LAST = 1;
	public static final int TYPE_AUDIO_NEWS_CAST = 2;

	public static final int TYPE_ARTICLE = 3;
	public static final int TYPE_AUDIO_PROGRAM = 4;
	public static final int TYPE_AUDIO_CLIP = 5;

	/**
	 * Fixed contentId values that the three URL-based factories use in place of a content
	 * identifier.
	 */
	public static final String CONTENT_ID_LIVE_STREAM = "live_stream";
	public static final String CONTENT_ID_LAST_PROGRAM = "last_program";
	public static final String CONTENT_ID_NEWSCAST = "newscast";

	public Media media;
	public boolean isStream;
	public boolean isFavorite;

	/**
	 * type starts at -1 and title and description start as empty strings; every factory overwrites
	 * type and title, but description stays empty unless the factory sets it, as with programs and
	 * clips.
	 */
	public int type = -1;
	public String title = "";
	public String description = "";

	public String contentId;
	public String categoryId;
	public String tubeId;
	/**
	 * No factory sets this, so it stays false unless a caller assigns it or it arrives through a
	 * Parcel.
	 */
	public boolean isFromAutomaticPlaybackSystem = false;

	private PlayInfo() {
		// Instances are created through the static new... factory methods
	}

	/**
	 * Only this factory sets tubeId; categoryId is null here, as in the other two URL-based
	 * factories.
	 */
	public static PlayInfo newLiveRadioStream(String title, String subtitle, String url, String tubeId) {
		PlayInfo result = new PlayInfo();

		result.type = TYPE_LIVE;
		result.isStream = true;
		result.isFavorite = false;
		result.title = title;
		result.description = subtitle;
		result.contentId = CONTENT_ID_LIVE_STREAM;
		result.categoryId = null;
		result.media = new Media();
		result.media.file = null;
		result.media.title = title;
		result.media.url = url;
		result.tubeId = tubeId;

		return result;
	}

	public static PlayInfo newLiveLastProgram(String title, String subtitle, String url) {
		PlayInfo result = new PlayInfo();

		result.type = TYPE_LIVE_LAST;
		result.isStream = true;
		result.isFavorite = false;
		result.title = title;
		result.description = subtitle;
		result.contentId = CONTENT_ID_LAST_PROGRAM;
		result.categoryId = null;
		result.media = new Media();
		result.media.title = title;
		result.media.url = url;
		result.media.file = null;

		return result;
	}
	
	public static PlayInfo newNewsCast(String title, String subtitle, String url) {
		PlayInfo result = new PlayInfo();

		result.type = TYPE_AUDIO_NEWS_CAST;
		result.isStream = true;
		result.isFavorite = false;
		result.title = title;
		result.description = subtitle;
		result.contentId = CONTENT_ID_NEWSCAST;
		result.categoryId = null;
		result.media = new Media();
		result.media.title = title;
		result.media.url = url;
		result.media.file = null;

		return result;
	}

	/**
	 * fromFavorites sets isFavorite and clears isStream, the same way as in the program and clip
	 * factories.
	 */
	public static PlayInfo newArticleAudio(Contract.Article article, Media media, boolean fromFavorites) {
		PlayInfo result = new PlayInfo();

		result.type = TYPE_ARTICLE;
		result.isStream = !fromFavorites;
		result.isFavorite = fromFavorites;
		result.title = article.title;

		// The media title becomes the description only when it adds something. For example,
		// article title "News" with media title "Interview" gives the description "Interview",
		// while a media title of "News", null or "" leaves it empty.
		if (media.title != null && !media.title.isEmpty() && !media.title.equals(article.title)) {
			result.description = media.title;
		}

		result.contentId = article.articleId;
		result.categoryId = article.categoryId;
		// A fresh Media is built from the url, file and title of the one passed in, so later
		// changes to the caller's Media object do not reach this item.
		result.media = new Media();
		result.media.url = media.url;
		result.media.file = media.file;
		result.media.title = media.title;

		return result;
	}

	public static PlayInfo newProgramAudio(Contract.Program program, boolean fromFavorites) {
		PlayInfo result = new PlayInfo();

		result.type = TYPE_AUDIO_PROGRAM;
		result.isStream = !fromFavorites;
		result.isFavorite = fromFavorites;
		result.title = program.title;
		result.contentId = program.programId;
		// Programs and clips get categoryId "0" rather than the null used by the live items.
		result.categoryId = "0";
		result.media = new Media();
		result.media.url = program.url;
		result.media.file = program.file;
		result.media.title = program.title;

		return result;
	}

	public static PlayInfo newClipAudio(Contract.Clip clip, boolean fromFavorites) {
		PlayInfo result = new PlayInfo();

		result.type = TYPE_AUDIO_CLIP;
		result.isStream = !fromFavorites;
		result.isFavorite = fromFavorites;
		result.title = clip.title;
		result.contentId = clip.clipId;
		result.categoryId = "0";
		result.media = new Media();
		result.media.url = clip.url;
		result.media.file = clip.file;
		result.media.title = clip.title;

		return result;
	}

	public static Creator<PlayInfo> CREATOR = new PlayInfoCreator();

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
	 * at the same position in both methods.
	 */
	public PlayInfo(Parcel parcel) {
		media = Media.fromString(parcel.readString());
		isStream = Mapper.booleanFromInt(parcel.readInt());
		isFavorite = Mapper.booleanFromInt(parcel.readInt());

		type = parcel.readInt();
		title = parcel.readString();
		description = parcel.readString();
		contentId = parcel.readString();
		categoryId = parcel.readString();
		tubeId = parcel.readString();
		isFromAutomaticPlaybackSystem = Mapper.booleanFromInt(parcel.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// media must be non-null here and in toString; every factory sets it, and the Parcel
		// constructor takes whatever Media.fromString returns.
		parcel.writeString(media.toString());
		parcel.writeInt(Mapper.booleanToInt(isStream));
		parcel.writeInt(Mapper.booleanToInt(isFavorite));

		parcel.writeInt(type);
		parcel.writeString(title);
		parcel.writeString(description);
		parcel.writeString(contentId);
		parcel.writeString(categoryId);
		parcel.writeString(tubeId);
		parcel.writeInt(Mapper.booleanToInt(isFromAutomaticPlaybackSystem));
	}
	
	@Override
	public String toString() {
		return type + ": " + media.toString();
	}

	/**
	 * Joins three fields with semicolons. For example, a program with id "p7", url "u1" and an
	 * empty description gives "p7;u1;", and a null field appears as "null".
	 */
	public String getHash() {
		return contentId + ";" + media.url + ";" + description;
	}
}
