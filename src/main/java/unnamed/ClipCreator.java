/*
 * Rebuilds a clip from a parcel by reading each field in a fixed sequence. The reads must match
 * the writer's order exactly, since one read out of place shifts every later field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Contract;
import org.pritetix.util.db.Mapper;

/**
 * Creator of Contract.Clip parcels; reads the fields in writeToParcel's order, -1 longs as null.
 */
public class ClipCreator implements Parcelable.Creator<Contract.Clip> {

	@Override
	public Contract.Clip createFromParcel(Parcel source) {
		Contract.Clip clip = new Contract.Clip();
		long id = source.readLong();
		// The sentinel -1 maps back to null; any other value, e.g. 42, is boxed unchanged.
		clip.id = id == -1L ? null : Long.valueOf(id);
		clip.clipId = source.readString();
		clip.title = source.readString();
		clip.description = source.readString();
		long timeFrom = source.readLong();
		clip.timeFrom = timeFrom == -1L ? null : Long.valueOf(timeFrom);
		long timeTo = source.readLong();
		clip.timeTo = timeTo == -1L ? null : Long.valueOf(timeTo);
		clip.url = source.readString();
		clip.file = source.readString();
		clip.playStatus = Integer.valueOf(source.readInt());
		// The two flags travel as ints and Mapper turns them back into booleans.
		clip.starred = Mapper.booleanFromInt(source.readInt());
		clip.service = source.readString();
		clip.rtl = Mapper.booleanFromInt(source.readInt());
		return clip;
	}

	@Override
	public Contract.Clip[] newArray(int size) {
		return new Contract.Clip[size];
	}
}
