/*
 * Hosts the recording fragment in a fragment screen that takes no extras, hides the audio player
 * and treats Up as finishing this activity.
 */
package org.pritetix.ui.activity.upload;

import android.content.Context;
import android.content.Intent;

import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.AudioRecorderFragment;

public class AudioRecorderActivity
		extends SimpleFragmentActivity<AudioRecorderFragment>
{

    public static Intent INTENT(Context context)
    {
        Intent intent = new Intent(context, AudioRecorderActivity.class);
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
    protected AudioRecorderFragment newFragment()
    {
        // The fragment is built with no arguments, since INTENT puts nothing into the launching
        // intent.
        return AudioRecorderFragment.newInstance();
    }
}
