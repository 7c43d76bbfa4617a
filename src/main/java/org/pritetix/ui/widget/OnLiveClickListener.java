package org.pritetix.ui.widget;

import android.view.View;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.common.Identifiable;
import org.pritetix.common.PlayInfo;
import org.pritetix.provider.Contract;
import org.pritetix.ui.activity.BaseActivity;
import org.pritetix.ui.activity.LiveBlogChooserActivity;
import org.pritetix.ui.activity.article.WebViewActivity;
import org.pritetix.ui.activity.multimedia.VideoActivity;

import unnamed.LiveBlogsEntry;

/**
 * Click on a live banner. The banner's item is the tag of the clicked view or of its parent: an
 * article opens that live blog, the live blogs entry opens the live blog chooser, a live stream
 * of type "v" plays the live video and one of type "a" the live radio.
 */
public class OnLiveClickListener implements View.OnClickListener {

	private final BaseActivity activity;

	public OnLiveClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag == null && v.getParent() instanceof View) {
			tag = ((View) v.getParent()).getTag();
		}
		if (!(tag instanceof Identifiable)) {
			return;
		}
		if (tag instanceof Contract.Article) {
			WebViewActivity.loadArticle((Contract.Article) tag, activity);
		} else if (tag instanceof LiveBlogsEntry) {
			activity.startActivity(LiveBlogChooserActivity.INTENT(activity));
		} else if (tag instanceof Cfg.LiveStream) {
			Cfg.LiveStream stream = (Cfg.LiveStream) tag;
			if ("v".equals(stream.type)) {
				activity.startActivity(VideoActivity.INTENT_PLAY(activity, stream.url, null, stream.tubeId, stream.title, stream.description, true));
			} else if ("a".equals(stream.type)) {
				AppUtil.getPlaybackManager(activity).play(PlayInfo.newLiveRadioStream(stream.title, stream.description, stream.url, stream.tubeId));
				// the program info (title of the current show) follows as eventLiveRadioDowloaded
				AppUtil.getLiveAudio(activity).download(stream.tubeId);
				AppUtil.getBroadcaster(activity).send("eventPlayLiveAudio");
			}
		}
	}
}
