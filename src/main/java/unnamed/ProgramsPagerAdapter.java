package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import java.util.Date;

import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.audio.ProgramsActivity;
import org.pritetix.ui.fragment.SimplePageTitleFragment;
import org.pritetix.ui.fragment.audio.ProgramsFragment;
import org.pritetix.util.DateUtil;

/**
 * One page per day of programs. Page TODAY is the activity's start day; each page before or after
 * it is one day earlier or later, TODAY days each way.
 */
public class ProgramsPagerAdapter extends FragmentStatePagerAdapter implements PageInfoProvider,
		ViewPager.OnPageChangeListener {

	public static final int TODAY = 5001;

	private final ProgramsActivity activity;
	private final SimplePageTitleFragment pageTitleFragment;

	/**
	 * Call after the activity's layout is set: the adapter feeds its title strip.
	 */
	public ProgramsPagerAdapter(ProgramsActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		pageTitleFragment = (SimplePageTitleFragment) fm.findFragmentById(R.id.pageTitle);
		pageTitleFragment.setPageInfoProvider(this);
	}

	private long dayOf(int position) {
		return DateUtil.addDays(ProgramsActivity.getStartMillis(activity), position - TODAY);
	}

	@Override
	public Fragment getItem(int position) {
		return ProgramsFragment.newInstance(dayOf(position));
	}

	@Override
	public int getCount() {
		return 2 * TODAY + 1;
	}

	@Override
	public String getPageTitle(int position) {
		return ProgramsActivity.getDateFormat(activity).format(new Date(dayOf(position)));
	}

	@Override
	public String getTitle() {
		return activity.getString(R.string.lbl_programs);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ProgramsActivity.setPosition(activity, position);
		pageTitleFragment.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
