/*
 * Binds each cursor row of saved audio records to a two-line list item, with the record's name on
 * the first line and its recording date and time on the second. Rows use the platform's simple
 * two-line layout, with both lines aligned right for right-to-left services and left otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract;
import org.pritetix.ui.fragment.AudioRecordsFragment;

/**
 * Rows of the saved audio records: the record's name and when it was recorded.
 */
public class AudioRecordsAdapter extends CursorAdapter {

	private final AudioRecordsFragment fragment;
	/**
	 * Medium date with short time in the default locale, built once and reused for every row.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	public AudioRecordsAdapter(AudioRecordsFragment fragment, Activity activity) {
		// Starts with no cursor, so the list shows no rows until one is supplied.
		super(activity, null, 0);
		this.fragment = fragment;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		int gravity = AppUtil.getCfg(context).serviceRtl() ? Gravity.RIGHT : Gravity.LEFT;
		((TextView) view.findViewById(android.R.id.text1)).setGravity(gravity);
		((TextView) view.findViewById(android.R.id.text2)).setGravity(gravity);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A record without a recording date gets an empty second line rather than a formatted zero
		// time.
		Contract.AudioRecord audioRecord = Contract.AudioRecordHelper.fromCursor(cursor);
		((TextView) view.findViewById(android.R.id.text1)).setText(audioRecord.name);
		((TextView) view.findViewById(android.R.id.text2)).setText(
				audioRecord.recordingDate == null ? "" : dateFormat.format(new Date(audioRecord.recordingDate.longValue())));
	}
}
