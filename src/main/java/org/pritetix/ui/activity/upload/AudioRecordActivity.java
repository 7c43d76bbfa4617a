/*
 * Opens a single audio record in a fragment-hosting screen. INTENT packs the record as a
 * parcelable extra, and newFragment reads it back from the launching intent to build the fragment.
 * The audio player is hidden and Up simply finishes this activity.
 */
package org.pritetix.ui.activity.upload;

import android.content.Context;
import android.content.Intent;

import org.pritetix.provider.Contract.AudioRecord;
import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.AudioRecordFragment;

import org.pritetix.provider.Contract;
public class AudioRecordActivity
		extends SimpleFragmentActivity<AudioRecordFragment>
{
	public static Intent INTENT(Context context, Contract.AudioRecord audioRecord)
	{
		Intent intent = new Intent(context, AudioRecordActivity.class);
		// The "audioRecord" key must match the one read in newFragment. INTENT sets no data URI,
		// so getData() there is null unless the caller adds one.
		intent.putExtra("audioRecord", audioRecord);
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
	protected AudioRecordFragment newFragment()
	{
		return AudioRecordFragment.newInstance(getIntent().getData(), (Contract.AudioRecord) getIntent().getParcelableExtra("audioRecord"));
	}
}
