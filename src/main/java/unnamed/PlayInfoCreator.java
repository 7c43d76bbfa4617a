package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.common.PlayInfo;

/**
 * Creator of PlayInfo parcels; the Parcel constructor reads the fields in writeToParcel's order.
 */
public class PlayInfoCreator implements Parcelable.Creator<PlayInfo> {

	@Override
	public PlayInfo createFromParcel(Parcel source) {
		return new PlayInfo(source);
	}

	@Override
	public PlayInfo[] newArray(int size) {
		return new PlayInfo[size];
	}
}
