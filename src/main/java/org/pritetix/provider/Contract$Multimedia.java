package org.pritetix.provider;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.app.FileManager;
import org.pritetix.util.db.Mapper;

import unnamed.MultimediaCreator;

/**
 * A video or photo gallery item. Its identity comes only from multimediaId.
 */
public class Contract$Multimedia extends Contract$BaseItem
        implements Parcelable
{
    /**
     * Values stored in the "multimedia_type" column.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTOGALLERY = 2;
    public static final int TYPE_ARTICLE_PHOTOGALLERY = 3;
    public Long id;
    public String multimediaId;
    public Integer type;
    public String title;
    public Boolean starred;
    public Long publicationDate;
    public String thumbnailUrl;
    public String thumbnailFile;
    public String imageOriginalUrl;
    public String imageOriginalFile;
    public String imageTitle;
    public String url;
    public String shortUrl;
    public String authors;
    public String content;
    public Media video;
    public MediaList photogallery;
    public MediaList photogalleryThumbnails;
    public String service;
    public Boolean rtl;

    public static Parcelable.Creator<Contract$Multimedia> CREATOR = new MultimediaCreator();

    /**
     * A null gallery gives null, so the column stays NULL rather than holding text.
     */
    public String getPhotogaleryContent()
    {
        return this.photogallery == null ? null : this.photogallery.toString();
    }

    /**
     * Parsing is left entirely to MediaList.fromString.
     */
    public void setPhotogaleryContent(String content)
    {
        this.photogallery = MediaList.fromString(content);
    }

    public String getPhotogaleryThumbnailsContent()
    {
        return this.photogalleryThumbnails == null ? null : this.photogalleryThumbnails.toString();
    }

    public void setPhotogaleryThumbnailsContent(String content)
    {
        this.photogalleryThumbnails = MediaList.fromString(content);
    }

    public String getVideoContent()
    {
        return this.video == null ? null : this.video.toString();
    }

    public void setVideoContent(String content)
    {
        this.video = Media.fromString(content);
    }

    /**
     * Every ".jpg" in the URL is replaced, not just the ending. Example: "a/p.jpg" becomes
     * "a/p_w96.jpg". imageUrl must be non-null.
     */
    public void setPhotoThumbnail(String imageUrl)
    {
        this.thumbnailUrl = imageUrl.replace(".jpg", "_w96.jpg");
        this.thumbnailFile = FileManager.fileNameFromUrl(this.thumbnailUrl);
    }

    /**
     * The URL is stored as given, and the local file name is derived from it.
     */
    public void setVideoThumbnail(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
        this.thumbnailFile = FileManager.fileNameFromUrl(this.thumbnailUrl);
    }

    /**
     * Matches equals, which depends only on multimediaId. A null id hashes to 31.
     */
    @Override
    public int hashCode()
    {
        int result = 31;
        if (this.multimediaId != null)
            result += this.multimediaId.hashCode();
        return result;
    }

    /**
     * getClass() is used instead of instanceof, so a subclass instance never equals a
     * Contract$Multimedia. Two null ids count as equal.
     */
    @Override
    public boolean equals(Object other)
    {
        boolean equal = true;
        if (this != other)
        {
            if (other == null)
            {
                equal = false;
            }
            else if (getClass() != other.getClass())
            {
                equal = false;
            }
            else
            {
                Contract$Multimedia multimedia = (Contract$Multimedia)other;
                if (this.multimediaId == null)
                {
                    if (multimedia.multimediaId != null)
                        equal = false;
                }
                else if (!this.multimediaId.equals(multimedia.multimediaId))
                    equal = false;
            }
        }
        return equal;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order must match MultimediaCreator's reads. imageTitle and content are not written, so
     * they do not survive parceling.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeLong(this.id == null ? -1L : this.id.longValue());
        parcel.writeString(this.multimediaId);
        // type must be non-null, or unboxing throws.
        parcel.writeInt(this.type.intValue());
        parcel.writeString(this.title);
        parcel.writeInt(Mapper.booleanToInt(this.starred));
        // A null date is written as -1, like a null id.
        parcel.writeLong(this.publicationDate == null ? -1L : this.publicationDate.longValue());
        parcel.writeString(this.thumbnailUrl);
        parcel.writeString(this.thumbnailFile);
        parcel.writeString(this.imageOriginalUrl);
        parcel.writeString(this.imageOriginalFile);
        parcel.writeString(this.url);
        parcel.writeString(this.shortUrl);
        parcel.writeString(this.authors);
        parcel.writeString(this.video == null ? null : this.video.toString());
        parcel.writeString(this.photogallery == null ? null : this.photogallery.toString());
        parcel.writeString(this.photogalleryThumbnails == null ? null : this.photogalleryThumbnails.toString());
        parcel.writeString(this.service);
        parcel.writeInt(Mapper.booleanToInt(this.rtl));
    }
}
