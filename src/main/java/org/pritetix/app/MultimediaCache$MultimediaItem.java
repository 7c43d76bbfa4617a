package org.pritetix.app;

import java.util.List;

import org.pritetix.provider.Contract$Multimedia;

/**
 * A MULTIMEDIA entry has multimedia set and items null. A GROUP entry has items set and multimedia
 * null. ARTICLE has no factory here.
 */
public class MultimediaCache$MultimediaItem {
	public int type;
	public List<MultimediaCache$MultimediaItem> items;
	public Contract$Multimedia multimedia;
	/**
	 * Nothing here sets this, so it stays false unless set by the caller.
	 */
	public boolean itemsReversed;

	public static final int ARTICLE = 2;
	public static final int MULTIMEDIA = 4;
	public static final int GROUP = 5;

	private MultimediaCache$MultimediaItem(int type, List<MultimediaCache$MultimediaItem> items, Contract$Multimedia multimedia) {
		this.type = type;
		this.items = items;
		this.multimedia = multimedia;
	}

	public static MultimediaCache$MultimediaItem newMultimedia(Contract$Multimedia multimedia) {
		return new MultimediaCache$MultimediaItem(MULTIMEDIA, null, multimedia);
	}

	public static MultimediaCache$MultimediaItem newGroup(List<MultimediaCache$MultimediaItem> items) {
		return new MultimediaCache$MultimediaItem(GROUP, items, null);
	}
}
