/*
 * Switches one container between a category list fragment and a category editing fragment, which
 * are found again by the tags "view" and "edit". The mode comes from saved state or, on first
 * start, from the EDIT_MODE extra. Each fragment's callback swaps in the other fragment, and each
 * resume reports the current mode to tracking.
 */
package org.pritetix.ui.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import gov.bbg.rfa.R;

import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.fragment.article.CategoriesEditFragment;
import org.pritetix.ui.fragment.article.CategoriesEditFragment.OnCancelEditCategoriesListener;
import org.pritetix.ui.fragment.article.CategoriesFragment;
import org.pritetix.ui.fragment.article.CategoriesFragment.OnEditCategoriesListener;
import org.pritetix.util.TrackingUtils;

public class CategoryListActivity extends CustomActionbarActivity implements
		OnCancelEditCategoriesListener, OnEditCategoriesListener {
	public static final String EDIT_MODE = "editMode";

	/**
	 * True shows the list and false shows the editor. Saved under its own key, so recreation shows
	 * the same mode.
	 */
	private boolean viewMode = true;

	public static Intent INTENT_CATEGORIES(Context caller) {
		Intent i = new Intent(caller, CategoryListActivity.class);
		return i;
	}

	public static Intent INTENT_EDIT(Context caller) {
		Intent i = new Intent(caller, CategoryListActivity.class);
		i.putExtra(EDIT_MODE, true);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_fragment);

		// Saved state takes precedence over the intent, so a switch made after launch survives
		// recreation.
		if (savedInstanceState != null)
			viewMode = savedInstanceState.getBoolean("CategoriesActivity"
					+ ".viewMode");
		else
			viewMode = !getIntent().getBooleanExtra(EDIT_MODE, false);

		if (viewMode)
			displayViewFragment();
		else
			displayEditFragment();

		setActionBarCustomView(rtl ? R.layout.actionbar_back_button_rtl : R.layout.actionbar_back_button);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tracking follows the mode at resume time; switching modes while resumed reports nothing
		// new.
		if (viewMode)
			TrackingUtils.zoneList(this);
		else
			TrackingUtils.editCategories(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("CategoriesActivity" + ".viewMode", viewMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onEditCategories() {
		displayEditFragment();
	}

	@Override
	public void onCancelEditCategories() {
		displayViewFragment();
	}

	protected void displayViewFragment() {
		// Removes the editor if present and adds the list only if it is missing, in a single
		// transaction. Nothing is committed when the list is already shown alone.
		viewMode = true;
		CategoriesFragment view = (CategoriesFragment) getSupportFragmentManager()
				.findFragmentByTag("view");
		CategoriesEditFragment edit = (CategoriesEditFragment) getSupportFragmentManager()
				.findFragmentByTag("edit");
		if (edit != null || view == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (edit != null)
				ft.remove(edit);
			if (view == null) {
				view = CategoriesFragment.newInstance();
				ft.add(R.id.a_fragment_main, view, "view");
			}
			ft.commit();
		}
		// The listener is set on every call, including when an existing fragment is found again
		// after recreation.
		view.setOnEditCategoriesListener(this);
	}

	protected void displayEditFragment() {
		// Mirror of displayViewFragment with the two fragments' roles swapped; the listener is
		// likewise set on every call.
		viewMode = false;
		CategoriesEditFragment edit = (CategoriesEditFragment) getSupportFragmentManager()
				.findFragmentByTag("edit");
		CategoriesFragment view = (CategoriesFragment) getSupportFragmentManager()
				.findFragmentByTag("view");
		if (view != null || edit == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (view != null)
				ft.remove(view);
			if (edit == null) {
				edit = CategoriesEditFragment.newInstance();
				ft.add(R.id.a_fragment_main, edit, "edit");
			}
			ft.commit();
		}
		edit.setOnCancelEditCategoriesListener(this);
	}
}
