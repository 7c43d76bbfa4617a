/*
 * Hosts a single MultimediaFragment through SimpleFragmentActivity. It reports each lifecycle
 * step, and every resume of the multimedia list, to TrackingUtils, and hands context-menu requests
 * to that fragment.
 */
package org.pritetix.ui.activity.multimedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuHolder;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog.ContextMenuListener;
import org.pritetix.ui.fragment.multimedia.MultimediaFragment;
import org.pritetix.util.TrackingUtils;

import org.pritetix.ui.fragment.dialog.ContextMenuDialog;
public class MultimediaListActivity extends SimpleFragmentActivity<MultimediaFragment> implements ContextMenuDialog.ContextMenuHolder {

	/**
	 * Both builders return the same plain intent with no extras, so either one opens the normal
	 * list.
	 */
	public static Intent INTENT_MULTIMEDIA(Context context) {
		return new Intent(context, MultimediaListActivity.class);
	}

	public static Intent INTENT_MULTIMEDIA_TOP(Context context) {
		return new Intent(context, MultimediaListActivity.class);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackingUtils.onCreate(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		TrackingUtils.onDestroy(this);
	}

	protected void onResume() {
		super.onResume();
		TrackingUtils.onResume(this);
		TrackingUtils.multimediaList(this);
	}

	protected void onPause() {
		super.onPause();
		TrackingUtils.onPause(this);
	}

	/**
	 * Called by the base class to create the hosted fragment; this screen always uses the normal
	 * variant.
	 */
	protected MultimediaFragment newFragment() {
		return MultimediaFragment.newInstanceNormal();
	}

	protected String getActionbarTitle() {
		return "";
	}

	/**
	 * The hosted fragment serves as the listener itself, so ContextMenuDialog calls reach it
	 * directly.
	 */
	public ContextMenuDialog.ContextMenuListener getContextMenuListener() {
		return getFragment();
	}
}
