package unnamed;

import android.view.View;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.util.Date;

import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.audio.ClipFragment;
import org.pritetix.util.DateUtil;

/**
 * Binds one clip to the f_clip views: title, date, description, and the play and star buttons,
 * whose clicks go to the fragment.
 */
public class ClipBinding {

	public final Contract.Clip clip;
	private final ClipFragment fragment;
	private final TextView starView;

	public ClipBinding(ClipFragment fragment, View view, Contract.Clip clip) {
		this.fragment = fragment;
		this.clip = clip;

		((TextView) view.findViewById(R.id.f_clip_title)).setText(clip.title);
		((TextView) view.findViewById(R.id.f_clip_description)).setText(clip.description);
		// The same date form and raw zone offset as the clips grid.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		int timeZoneOffset = DateUtil.timeZoneShift();
		((TextView) view.findViewById(R.id.f_clip_date)).setText(dateFormat.format(new Date(clip.timeFrom.longValue() + timeZoneOffset)));

		view.findViewById(R.id.f_clip_play).setOnClickListener(fragment);
		starView = (TextView) view.findViewById(R.id.f_clip_star);
		starView.setOnClickListener(fragment);
		setStarred(clip.starred);
	}

	public void setStarred(boolean starred) {
		starView.setText(starred ? "\uf005" : "\uf006");
		starView.setTextColor(fragment.getResources().getColor(starred ? R.color.primary : R.color.grey));
	}
}
