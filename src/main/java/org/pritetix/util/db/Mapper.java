/*
 * Maps integer flags to booleans: nonzero reads as true; null or false stores 0.
 */
package org.pritetix.util.db;

public class Mapper {

    public static boolean booleanFromInt(int i) {
        return i == 0 ? false : true;
    }

    public static int booleanToInt(Boolean b) {
        return b == null || b == false ? 0 : 1;
    }
}
