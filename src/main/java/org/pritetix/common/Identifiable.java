/*
 * Gives implementing types one accessor that returns their string identifier.
 */
package org.pritetix.common;

public interface Identifiable {

	String getId();
	
}
