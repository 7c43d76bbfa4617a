/*
 * Rebuilds a Contract.Program from a parcel by reading strings, longs and ints in a fixed
 * sequence. Mapper.booleanFromInt turns three of the ints back into the flags.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.pritetix.provider.Contract;
import org.pritetix.util.db.Mapper;

/**
 * Creator of Contract.Program parcels; reads the fields in writeToParcel's order, -1 times as null.
 */
public class ProgramCreator implements Parcelable.Creator<Contract.Program> {

	@Override
	public Contract.Program createFromParcel(Parcel source) {
		Contract.Program program = new Contract.Program();
		// Parcels carry no field names, so each read must keep the position of its write. One
		// shifted read would fill every later field from the wrong value.
		program.programId = source.readString();
		program.title = source.readString();
		program.description = source.readString();
		// A stored 1500 comes back as Long 1500. Only the exact value -1 becomes null.
		long timeFrom = source.readLong();
		program.timeFrom = timeFrom == -1L ? null : Long.valueOf(timeFrom);
		long timeTo = source.readLong();
		program.timeTo = timeTo == -1L ? null : Long.valueOf(timeTo);
		program.url = source.readString();
		program.file = source.readString();
		program.service = source.readString();
		program.rtl = Mapper.booleanFromInt(source.readInt());
		program.feedDate = source.readString();
		program.starred = Mapper.booleanFromInt(source.readInt());
		program.hasNotification = Mapper.booleanFromInt(source.readInt());
		return program;
	}

	@Override
	public Contract.Program[] newArray(int size) {
		return new Contract.Program[size];
	}
}
