package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Media;

/**
 * Creator of Media parcels; the Parcel constructor reads the fields in writeToParcel's order.
 */
public class MediaCreator implements Parcelable.Creator<Media> {

	@Override
	public Media createFromParcel(Parcel source) {
		return new Media(source);
	}

	@Override
	public Media[] newArray(int size) {
		return new Media[size];
	}
}
