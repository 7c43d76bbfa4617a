package org.pritetix.db;

/**
 * Schema versions are encoded as major*10000 + minor*100 + patch, so 3.02.00 is 30200; the first
 * value is the exception. The values must keep increasing, or SQLiteOpenHelper will not call
 * onUpgrade.
 */
public  interface DBOpenHelper$DBVersions {		
	public static final int V_1_00_00 = 12;		
	public static final int V_2_01_00 = 20100;
	public static final int V_2_02_00 = 20200;
	public static final int V_2_05_00 = 20500;
	public static final int V_2_07_00 = 20700;
	public static final int V_3_00_00 = 30000;
	public static final int V_3_00_01 = 30001;
	public static final int V_3_01_00 = 30100;
	public static final int V_3_02_00 = 30200;
}
