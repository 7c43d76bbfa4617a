/*
 * Feeds a pager with one program fragment per entry of the list that setPrograms receives, and
 * reports the page in view back to the activity. getItemPosition answers POSITION_NONE, so each
 * notifyDataSetChanged drops the existing page fragments and getItem builds them again from the
 * new list. onPageSelected stores the position and program in the activity, updates its sharing
 * for that program and moves the title strip.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import java.util.Collections;
import java.util.List;

import org.pritetix.provider.Contract.Program;
import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.audio.ProgramPagerActivity;
import org.pritetix.ui.fragment.audio.ProgramFragment;
import org.pritetix.util.DateUtil;

/**
 * One page per loaded program, of one day or the favourites. Every reload rebuilds the pages; the
 * selected program drives the activity's share state.
 */
public class ProgramPagerAdapter extends FragmentStatePagerAdapter implements PageInfoProvider,
		ViewPager.OnPageChangeListener {

	private final ProgramPagerActivity activity;
	/**
	 * Starts as an empty list, so getCount returns 0 and no page is built before the first load
	 * arrives.
	 */
	private List<Program> programs = Collections.emptyList();

	public ProgramPagerAdapter(ProgramPagerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	public void setPrograms(List<Program> programs) {
		this.programs = programs;
		// the loader's reset in the activity's onDestroy comes after the pages are gone
		if (!activity.getSupportFragmentManager().isDestroyed()) {
			notifyDataSetChanged();
		}
	}

	/**
	 * True only for an index into the current list; for example, with 3 programs the indexes 0 to
	 * 2 pass, while 3 and -1 fail.
	 */
	public boolean hasPage(int position) {
		return position >= 0 && position < programs.size();
	}

	@Override
	public Fragment getItem(int position) {
		Program program = programs.get(position);
		// The favourites flag is read again for each page, so the same list can yield favourite or
		// plain program fragments.
		return ProgramPagerActivity.isFavorites(activity) ? ProgramFragment.newInstanceFavorite(program)
				: ProgramFragment.newInstance(program);
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as gone, so a reload discards the cached fragments even when a program
		// keeps its index.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public String getPageTitle(int position) {
		return programs.get(position).title;
	}

	/**
	 * The favourites label, or the programs' day.
	 */
	@Override
	public String getTitle() {
		if (ProgramPagerActivity.isFavorites(activity)) {
			return activity.getString(R.string.lbl_favorites);
		}
		return ProgramPagerActivity.getDateFormat(activity).format(DateUtil.fromYMDString(ProgramPagerActivity.getDate(activity)));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position must lie within the current list, and the activity's state is set before
		// the title strip is moved.
		Program program = programs.get(position);
		ProgramPagerActivity.setPosition(activity, position);
		ProgramPagerActivity.setProgram(activity, program);
		ProgramPagerActivity.updateShareState(activity, program);
		ProgramPagerActivity.getPageTitleFragment(activity).onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
