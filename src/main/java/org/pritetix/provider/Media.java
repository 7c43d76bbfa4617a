/*
 * Holds one media entry's file, url and title, compares entries field by field, and converts each
 * to a single semicolon-separated line that MediaList joins with newlines. It also travels through
 * Parcels, writing and reading the three strings in a fixed order.
 */
package org.pritetix.provider;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MediaCreator;

/**
 * Model Class for media, like videos and audios.
 *
 */
public class Media implements Parcelable {

	public String file;

	public String url;

	public String title;


	/**
	 * Default constructor.
	 */
	public Media() {
		// nothing to do.
	}

	/**
	 * Combines the three fields with factor 31, a null field counting as 0; with all fields null
	 * the result is 31*31*31 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
		         + ((this.file == null) ? 0 : this.file.hashCode());
		result = prime * result
		         + ((this.title == null) ? 0 : this.title.hashCode());
		result = prime * result
		         + ((this.url == null) ? 0 : this.url.hashCode());
		return result;
	}

	/**
	 * Equal only for exactly the same class with all three fields equal, nulls matching nulls,
	 * consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( getClass() != obj.getClass() ) {
			return false;
		}
		Media other = (Media) obj;
		if ( this.file == null ) {
			if ( other.file != null ) {
				return false;
			}
		}
		else if ( !this.file.equals(other.file) ) {
			return false;
		}
		if ( this.title == null ) {
			if ( other.title != null ) {
				return false;
			}
		}
		else if ( !this.title.equals(other.title) ) {
			return false;
		}
		if ( this.url == null ) {
			if ( other.url != null ) {
				return false;
			}
		}
		else if ( !this.url.equals(other.url) ) {
			return false;
		}
		return true;
	}

	public static Media newInstance(String file, String url,
			String title) {
		Media m = new Media();
		m.file = file;
		m.url = url;
		m.title = title;
		return m;
	}

	@Override
	public String toString() {
		// file and url are joined as they are, and only title passes through encodeNull;
		// fromString reads all three back through resolveNull.
		return this.file + ";" + this.url + ";" + MediaUtil.encodeNull(this.title);
	}

	public static Media fromString( String s ) {
		Media m = null;
		if ( s != null ) {
			// split drops trailing empty strings, so "a.mp3;u;" gives two tokens and null, and a
			// ';' inside a value gives more than three tokens and also null; "a.mp3;u;T" gives
			// three tokens and a Media.
			String[] tokens = s.split(";"); //NON-NLS
			if ( tokens.length == 3 ) {
				m = new Media();
				m.file = MediaUtil.resolveNull(tokens[0]);
				m.url = MediaUtil.resolveNull(tokens[1]);
				m.title = MediaUtil.resolveNull(tokens[2]);
			}
		}
		return m;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( file );
		dest.writeString( url );
		dest.writeString( title );
	}

	/**
	 * Re-creates this object from a parcel.
	 *
	 * @param in parcel from which to re-create object
	 */
	public Media( Parcel in ) {
		this.file = in.readString();
		this.url = in.readString();
		this.title = in.readString();
	}

	public static Parcelable.Creator<Media> CREATOR = new MediaCreator();
}
