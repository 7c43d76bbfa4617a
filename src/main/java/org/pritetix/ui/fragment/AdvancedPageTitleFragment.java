/*
 * Shows a pager title bar with a title, a position indicator and previous/next arrows, and tracks
 * a ViewPager as its page-change listener. onCreateView must run first: it inflates the LTR or RTL
 * layout from the service config and caches the views and arrow drawables that setPageInfoProvider
 * and onPageSelected later update. The provider supplies the title and page count. While it is
 * null, the title shows a loading message and the next arrow stays in its disabled form.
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

import org.pritetix.app.AppUtil;
import org.pritetix.ui.PageInfoProvider;

public class AdvancedPageTitleFragment extends Fragment implements OnPageChangeListener {
	protected PageInfoProvider mPageInfoProvider;

	/**
	 * -1 matches no real page, so the first onPageSelected call always writes the indicator.
	 */
	protected int mLastPosition = -1;

	protected ImageView mPreviousView;
	protected ImageView mNextView;

	protected TextView mTitleView;
	protected BitmapDrawable mPreviousGrey;
	protected BitmapDrawable mPreviousWhite;
	protected BitmapDrawable mNextGrey;
	protected BitmapDrawable mNextWhite;
	protected TextView mIndicatorView;
	/**
	 * Set once in onCreateView; it picks the layout and the direction in which onPageSelected
	 * counts pages.
	 */
	private boolean isRtl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isRtl = AppUtil.getCfg(getActivity()).serviceRtl();

		final View view;
		if (isRtl) {
			view = inflater.inflate(R.layout.pagetitle_advanced_rtl, null);
		} else {
			view = inflater.inflate(R.layout.pagetitle_advanced, null);
		}

		mPreviousView = (ImageView) view.findViewById(R.id.pagetitle_previous);
		mNextView = (ImageView) view.findViewById(R.id.pagetitle_next);
		mTitleView = (TextView) view.findViewById(R.id.pagetitle_title);
		mPreviousGrey = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_previous_small);
		mPreviousWhite = (BitmapDrawable) getActivity().getResources().getDrawable(
				R.drawable.ic_previous_small_disabled);
		mNextGrey = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_next_small);
		mNextWhite = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_next_small_disabled);
		mIndicatorView = (TextView) view.findViewById(R.id.pagetitle_indicator);

		return view;
	}

	/**
	 * Needs onCreateView to have run, since it writes to mTitleView. It does not redraw the
	 * indicator, and a later onPageSelected for the already recorded position skips the indicator
	 * as well.
	 */
	public void setPageInfoProvider(PageInfoProvider pageInfoProvider) {
		mPageInfoProvider = pageInfoProvider;
		if (mPageInfoProvider != null) {
			mTitleView.setText(mPageInfoProvider.getTitle());
		} else {
			mTitleView.setText(getString(R.string.msg_content_loading));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The indicator text is rewritten only when the position changes, while the arrows below
		// are set on every call.
		if (mLastPosition != position) {
			mLastPosition = position;
			if (mPageInfoProvider != null) {
				if (isRtl) {
					// In RTL the number counts from the other end and simplifies to count -
					// position, so with 5 pages position 0 reads 5/5 and position 4 reads 1/5.
					mIndicatorView.setText((mPageInfoProvider.getCount() - 1 - position + 1) + "/" + mPageInfoProvider.getCount());
				} else {
					mIndicatorView.setText((position + 1) + "/" + mPageInfoProvider.getCount());
				}
			}
		}

		// The first page gets the disabled previous drawable (the one held in mPreviousWhite);
		// every other page gets the enabled one.
		if (position == 0) {
			mPreviousView.setImageDrawable(mPreviousWhite);
		} else {
			mPreviousView.setImageDrawable(mPreviousGrey);
		}

		// Without a provider there is no count, so the next arrow shows as disabled.
		if (mPageInfoProvider == null || position == (mPageInfoProvider.getCount() - 1)) {
			mNextView.setImageDrawable(mNextWhite);
		} else {
			mNextView.setImageDrawable(mNextGrey);
		}
	}

	@Override
	public void onPageScrollStateChanged(int activeState) {
	}

	/**
	 * Lets callers set a position without a pager event, through the same path as onPageSelected.
	 */
	public void setCurrentPosition(int position) {
		onPageSelected(position);
	}
}
