/*
 * Hosts the upload form fragment and is launched through its INTENT_ factories. Each factory
 * stores a numeric content type under "contentType"; the media factories also put the content URI
 * in the intent data. Each lifecycle callback is forwarded to TrackingUtils after the base class
 * runs. The two holder interfaces hand getFragment() to the upload and progress dialogs as their
 * listener.
 */
package org.pritetix.ui.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.UploadFormFragment;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.UploadDialog.UploadHolder;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.UploadDialog.UploadListener;
import org.pritetix.ui.fragment.dialog.ProgressDialog.CancelListenerHolder;
import org.pritetix.ui.fragment.dialog.ProgressDialog.CancelListner;
import org.pritetix.util.TrackingUtils;

import org.pritetix.ui.fragment.dialog.OkCancelDialog;
import org.pritetix.ui.fragment.dialog.ProgressDialog;
public class UploadFormActivity
		extends SimpleFragmentActivity<UploadFormFragment>
		implements OkCancelDialog.UploadDialog.UploadHolder, ProgressDialog.CancelListenerHolder
{
	/**
	 * These values, 1 to 5, are what EXTRA_CONTENT_TYPE carries. Multimedia is the type
	 * UploadActivity uses when it is given an image URI directly.
	 */
	public static final int CONTENT_TYPE_PHOTO = 1;
	public static final int CONTENT_TYPE_VIDEO = 2;
	public static final int CONTENT_TYPE_AUDIO = 3;
	public static final int CONTENT_TYPE_TEXT = 4;
	public static final int CONTENT_TYPE_MULTIMEDIA = 5;
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	public static final String EXTRA_TEXT = "text";

	public static Intent INTENT_PHOTO(Context context, Uri imageUri)
	{
		Intent intent = new Intent(context, UploadFormActivity.class);
		intent.putExtra(EXTRA_CONTENT_TYPE, CONTENT_TYPE_PHOTO);
		intent.setData(imageUri);
		return intent;
	}

	public static Intent INTENT_VIDEO(Context context, Uri videoUri)
	{
		Intent intent = new Intent(context, UploadFormActivity.class);
		intent.putExtra(EXTRA_CONTENT_TYPE, CONTENT_TYPE_VIDEO);
		intent.setData(videoUri);
		return intent;
	}

	public static Intent INTENT_AUDIO(Context context, Uri audioUri)
	{
		Intent intent = new Intent(context, UploadFormActivity.class);
		intent.putExtra(EXTRA_CONTENT_TYPE, CONTENT_TYPE_AUDIO);
		intent.setData(audioUri);
		return intent;
	}

	public static Intent INTENT_TEXT(Context context, String text )
	{
		Intent intent = new Intent(context, UploadFormActivity.class);
		intent.putExtra(EXTRA_CONTENT_TYPE, CONTENT_TYPE_TEXT);
		// Null or empty text is left out entirely, so the receiver finds no EXTRA_TEXT rather than
		// an empty string.
		if (!TextUtils.isEmpty(text)) {
			intent.putExtra(EXTRA_TEXT, text);
		}
		return intent;
	}

	public static Intent INTENT_MULTIMEDIA(Context context, Uri imageUri)
	{
		Intent intent = new Intent(context, UploadFormActivity.class);
		intent.putExtra(EXTRA_CONTENT_TYPE, CONTENT_TYPE_MULTIMEDIA);
		intent.setData(imageUri);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TrackingUtils.onCreate(this);
		// Sliding of the side menu is turned off while the form is shown.
		getSlidingMenu().setSlidingEnabled(false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		TrackingUtils.onDestroy(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TrackingUtils.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		TrackingUtils.onPause(this);
	}

	@Override
	protected void onUpAction()
	{
		finish();
	}

	@Override
	protected boolean showAudioPlayer()
	{
		return false;
	}

	@Override
	protected UploadFormFragment newFragment()
	{
		return UploadFormFragment.newInstance();
	}

	@Override
	public OkCancelDialog.UploadDialog.UploadListener getUploadListener()
	{
		// The upload dialog gets its listener through this holder method, so the result of
		// getFragment() receives its callbacks. getCancelListner below does the same for the
		// progress dialog.
		return getFragment();
	}

	@Override
	public ProgressDialog.CancelListner getCancelListner()
	{
		return getFragment();
	}
}
