/*
 * Hosts the list of audio records in a fragment screen that takes no extras and hides the audio
 * player. The action-bar title comes from the lbl_audio_records string, and Up just finishes this
 * activity.
 */
package org.pritetix.ui.activity.upload;

import android.content.Context;
import android.content.Intent;

import gov.bbg.rfa.R;

import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.AudioRecordsFragment;

public class AudioRecordsActivity
		extends SimpleFragmentActivity<AudioRecordsFragment>
{
	public static Intent INTENT(Context context)
	{
		Intent intent = new Intent(context, AudioRecordsActivity.class);
		return intent;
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
	protected AudioRecordsFragment newFragment()
	{
		return AudioRecordsFragment.newInstance();
	}

	@Override
	protected String getActionbarTitle()
	{
		// The title is read from resources on each call, so it follows the current locale.
		return getString(R.string.lbl_audio_records);
	}

}
