/*
 * Shows the audio clips list in the single-fragment base activity, using the fragment from
 * ClipsFragment.newInstance. Each lifecycle callback calls the matching TrackingUtils hook after
 * the superclass, and onResume also records an audio clips view.
 */
package org.pritetix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.audio.ClipsFragment;
import org.pritetix.util.TrackingUtils;

/**
 * Activity for displaying audio clips.
 * 
 */
public class ClipsActivity extends SimpleFragmentActivity<ClipsFragment> {

    /**
     * The intent carries no extras, and newFragment reads none.
     */
    public static final Intent INTENT_CLIPS(Context context) {
        return new Intent(context, ClipsActivity.class);
    }

    @Override
    protected ClipsFragment newFragment() {
        return ClipsFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingUtils.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrackingUtils.onDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtils.onResume(this);
        TrackingUtils.audioClips(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingUtils.onPause(this);
    }
}
