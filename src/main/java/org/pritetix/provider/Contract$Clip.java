package org.pritetix.provider;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.util.db.Mapper;

import unnamed.ClipCreator;

/**
 * A media clip row that can also be passed in a Parcel.
 */
public class Contract$Clip implements Parcelable
{
  public Long id;
  public String clipId;
  public String title;
  public String description;
  public Long timeFrom;
  public Long timeTo;
  public String url;
  public String file;
  public Integer playStatus;
  public Boolean starred;
  public String service;
  public Boolean rtl;
  /**
   * The creator must read values in exactly the order writeToParcel writes them.
   */
  public static Parcelable.Creator<Contract$Clip> CREATOR = new ClipCreator();


  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // A null Long is written as -1, so a stored -1 and a missing value look the same after
    // parceling.
    parcel.writeLong(this.id == null ? -1L : this.id.longValue());
    parcel.writeString(this.clipId);
    parcel.writeString(this.title);
    parcel.writeString(this.description);
    parcel.writeLong(this.timeFrom == null ? -1L : this.timeFrom.longValue());
    parcel.writeLong(this.timeTo == null ? -1L : this.timeTo.longValue());
    parcel.writeString(this.url);
    parcel.writeString(this.file);
    // playStatus must be non-null here, or unboxing throws.
    parcel.writeInt(this.playStatus.intValue());
    parcel.writeInt(Mapper.booleanToInt(this.starred));
    parcel.writeString(this.service);
    parcel.writeInt(Mapper.booleanToInt(this.rtl));
  }
}
