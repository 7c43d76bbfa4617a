/*
 * Wraps a list of Media and converts it to and from a string holding one Media line per entry, the
 * form the article media columns store.
 */
package org.pritetix.provider;

import java.util.ArrayList;
import java.util.List;

public class MediaList {

	private List<Media> medias;

	public MediaList() {
		this.medias = new ArrayList<Media>();
	}

	public int size() {
		return medias.size();
	}

	
	public List<Media> getMedias() {
		return medias;
	}

	public void setMedias(List<Media> medias) {
		this.medias = medias;
	}

	@Override
	public String toString() {
		String result = null;
		// A null or empty list gives null rather than an empty string.
		if ( medias != null && medias.size() != 0 ) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for ( Media m : this.medias ) {
				if ( first ) {
					first = false; 
				}
				else {
					sb.append( "\n" ); //NON-NLS
				}
				sb.append( m );
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Lines that Media.fromString rejects are skipped, so an empty string yields an empty but
	 * non-null list; this is why callers check size as well as null.
	 */
	public static MediaList fromString( String s ) {
		MediaList ml = null;
		if ( s != null ) {
			ml = new MediaList();
			String[] items = s.split( "\n" ); //NON-NLS
			Media m;
			for ( String item : items ) {
				m = Media.fromString(item);
				if ( m != null ) {
					ml.getMedias().add( m );
				}
			}
		}
		return ml;
	}
}
