/*
 * One-method callback that MultimediaViewCreator takes in its constructor and keeps as
 * actionModeListener.
 */
package org.pritetix.ui;

public interface OnActionModeFinishedListener {

	public void actionModeFinished();

}
