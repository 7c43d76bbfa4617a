package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.LiveAudio;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.fragment.LiveRadioFragment;

/**
 * eventLiveRadioDowloaded for the live radio bar: the live program's info has been read. The bar
 * leaves its loading state and shows the program title; a stream that is down (no info) is
 * reported.
 */
public class LiveRadioDownloadReceiver extends BroadcastReceiver {

	private final LiveRadioFragment fragment;

	public LiveRadioDownloadReceiver(LiveRadioFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LiveRadioFragment.clearLoading(fragment);
		LiveRadioFragment.getLoadingIndicator(fragment).setVisibility(View.GONE);
		LiveAudio.Info info = AppUtil.getLiveAudio(context).getInfo();
		if (info == null) {
			Toaster.showText(context, R.string.msg_can_not_access_service);
		} else if (info.programTitle != null) {
			((TextView) LiveRadioFragment.getRootView(fragment).findViewById(R.id.f_live_radio_title)).setText(info.programTitle);
		}
	}
}
