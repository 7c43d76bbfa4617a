/*
 * Shows a page title with previous and next arrows and acts as a pager's page change listener.
 * onPageSelected, which setCurrentPosition also calls, looks up the title from the
 * PageInfoProvider. It switches an arrow to its disabled drawable on the first or last page.
 */
package org.pritetix.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.ui.PageInfoProvider;

public class SimplePageTitleFragment extends Fragment implements OnPageChangeListener {

	/**
	 * -1 matches no page, so the first selection always sets the title.
	 */
	protected int mLastPosition = -1;

	protected PageInfoProvider mPageInfoProvider;

	protected ImageView mPreviousView;

	protected ImageView mNextView;

	protected TextView mTitleView;

	protected BitmapDrawable mPreviousWhite;

	protected BitmapDrawable mPreviousGrey;

	protected BitmapDrawable mNextWhite;

	protected BitmapDrawable mNextGrey;
	
	private boolean showNavButtons;

	/**
	 * The no-argument constructor below passes true, so the arrows show by default.
	 */
	public SimplePageTitleFragment(boolean showNavButtons) {
		this.showNavButtons = showNavButtons;
	}

	public SimplePageTitleFragment() {
		this(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.pagetitle_simple, null);
		mPreviousView = ((ImageView) view.findViewById(R.id.pagetitle_previous));
		mNextView = ((ImageView) view.findViewById(R.id.pagetitle_next));
		mTitleView = ((TextView) view.findViewById(R.id.pagetitle_title));

		mPreviousGrey = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_previous_small);
		// The White fields hold the disabled drawables and the Grey fields the normal ones;
		// onPageSelected uses the White ones at either end.
		mPreviousWhite = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_previous_small_disabled);
		mNextGrey = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_next_small);
		mNextWhite = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_next_small_disabled);

		if (!this.showNavButtons) {
			mPreviousView.setVisibility(View.GONE);
			mNextView.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The title is set only when the position changes, but the arrows are refreshed on every
		// call.
		if (mLastPosition != position) {
			mLastPosition = position;
			if (mPageInfoProvider != null) {
				mTitleView.setText(mPageInfoProvider.getPageTitle(position));
			}
		}
		if (position == 0) {
			mPreviousView.setImageDrawable(mPreviousWhite);
		} else {
			mPreviousView.setImageDrawable(mPreviousGrey);
		}
		// A provider must be set before this runs. With getCount() of 5, position 4 shows the
		// disabled next arrow.
		if (position == mPageInfoProvider.getCount() - 1) {
			mNextView.setImageDrawable(mNextWhite);
		} else {
			mNextView.setImageDrawable(mNextGrey);
		}
	}

	public void setPageInfoProvider(PageInfoProvider provider) {
		mPageInfoProvider = provider;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setCurrentPosition(int position) {
		onPageSelected(position);

	}

}
