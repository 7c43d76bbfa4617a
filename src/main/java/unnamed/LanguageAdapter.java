/*
 * The constructor walks the parallel resource arrays of names, codes, RTL flags and ISO locales
 * once and keeps the indices of the services to offer. getView then maps each row position through
 * that list to an index into the same arrays. Each row is aligned by the service's RTL flag and
 * drawn in the service's custom typeface when Cfg gives one.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.fragment.ServiceSelectionFragment;

/**
 * The services to choose from, each shown by its name in its own script and direction.
 * validLanguages holds, per row, the index into the service arrays; a service is offered when the
 * device knows its language or the service brings its own font.
 */
public class LanguageAdapter extends BaseAdapter {

	/**
	 * Indices are ascending, as the loop adds them in order; if only 0 and 2 pass, row 1 shows
	 * names[2].
	 */
	public final List<Integer> validLanguages = new ArrayList<Integer>();
	private final ServiceSelectionFragment fragment;
	private final String[] names;
	private final String[] codes;
	/**
	 * Entry i of each array belongs to the same service; isos must have at least names.length
	 * entries, since the loop indexes it by that length.
	 */
	private final String[] rtl;

	public LanguageAdapter(ServiceSelectionFragment fragment) {
		this.fragment = fragment;
		Resources res = fragment.getResources();
		names = res.getStringArray(R.array.service_name);
		codes = res.getStringArray(R.array.service_code);
		rtl = res.getStringArray(R.array.service_rtl);
		String[] isos = res.getStringArray(R.array.service_iso_locale);
		Cfg cfg = AppUtil.getCfg(fragment.getActivity());
		for (int i = 0; i < names.length; i++) {
			// Either check is enough, so a service whose language the device lacks is still
			// offered when it has its own font.
			if (isKnownLanguage(isos[i]) || cfg.serviceUseCustomTypeface(codes[i])) {
				validLanguages.add(i);
			}
		}
	}

	private static boolean isKnownLanguage(String iso) {
		// Building a Locale normalises the code the same way the available locales report theirs;
		// "en" matches when any available locale, such as en_US, has language en.
		String language = new Locale(iso).getLanguage();
		for (Locale locale : Locale.getAvailableLocales()) {
			if (locale.getLanguage().equals(language)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return validLanguages.size();
	}

	@Override
	public String getItem(int position) {
		return names[validLanguages.get(position)];
	}

	@Override
	public long getItemId(int position) {
		// The id is the array index, not the position: in the example above row 1 has id 2.
		return validLanguages.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			// Reused views are cast straight to TextView; simple_list_item_1 has a TextView as its
			// root.
			view = (TextView) LayoutInflater.from(fragment.getActivity()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		int index = validLanguages.get(position);
		view.setText(names[index]);
		// parseBoolean treats only "true", in any case, as true; any other value, null included,
		// gives LEFT.
		view.setGravity((Boolean.parseBoolean(rtl[index]) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		Typeface typeface = AppUtil.getCfg(fragment.getActivity()).serviceCustomTypeface(codes[index]);
		// Typeface.DEFAULT is set explicitly so a recycled view drops the previous row's custom
		// font.
		view.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
		return view;
	}
}
