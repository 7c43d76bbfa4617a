/*
 * Rebuilds a Contract.AudioRecord from a parcel by reading the id and recording date as longs,
 * then the name and note as strings, in the order they were written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Contract;

/**
 * Creator of Contract.AudioRecord parcels; reads the fields in writeToParcel's order, -1 longs as
 * null.
 */
public class AudioRecordCreator implements Parcelable.Creator<Contract.AudioRecord> {

	@Override
	public Contract.AudioRecord createFromParcel(Parcel source) {
		Contract.AudioRecord audioRecord = new Contract.AudioRecord();
		long id = source.readLong();
		// -1 marks a null id or date, so a real value of -1 also comes back as null.
		audioRecord.id = id == -1L ? null : Long.valueOf(id);
		long recordingDate = source.readLong();
		audioRecord.recordingDate = recordingDate == -1L ? null : Long.valueOf(recordingDate);
		audioRecord.name = source.readString();
		audioRecord.note = source.readString();
		return audioRecord;
	}

	@Override
	public Contract.AudioRecord[] newArray(int size) {
		return new Contract.AudioRecord[size];
	}
}
