/*
 * Measures elapsed wall-clock milliseconds since construction or the last start call.
 */
package org.pritetix.util;

public class DebugTimer
{
	private long startTime;

	public DebugTimer() { start(); }

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	public long ellapsedTime()
	{
		return System.currentTimeMillis() - startTime;
	}
}
