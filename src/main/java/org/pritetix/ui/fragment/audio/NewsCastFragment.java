/*
 * Shows a newscast entry in a layout chosen by the service's reading direction and hands its
 * wrapper's clicks to a NewsCastClickListener built with this fragment. onPlayClick records
 * tracking, starts newscast playback and then finishes the host activity.
 */
package org.pritetix.ui.fragment.audio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.NewsCastAudio;
import org.pritetix.util.TrackingUtils;

import unnamed.NewsCastClickListener;

public class NewsCastFragment extends Fragment {

	public static NewsCastFragment newInstance() {
		NewsCastFragment newsCastFragment = new NewsCastFragment();
		return newsCastFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

		View view = inflater.inflate(AppUtil.getCfg(getActivity()).serviceRtl() ? R.layout.f_news_cast_rtl : R.layout.f_news_cast, null);
		view.findViewById(R.id.f_newscast_wrapper).setOnClickListener(new NewsCastClickListener(this));
		return view;
	}

	/**
	 * Finishing comes last, after playback has been launched with the activity as context; once
	 * finished, the activity cannot be used to start anything further.
	 */
	public void onPlayClick (View v) {

		// fire tracking event
		TrackingUtils.audioNewsCast(getActivity());

		// launch
		new NewsCastAudio(getActivity()).launchPlayback();

		// close the activity
		getActivity().finish();
	}
}
