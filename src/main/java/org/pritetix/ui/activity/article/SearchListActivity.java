/*
 * Shows article search results in a single-fragment activity. The search term goes from
 * INTENT_SEARCH, through the "searchTerm" intent extra, into the ArticlesFragment that newFragment
 * builds. A SimplePageTitleFragment header gets its page titles from a SearchPageInfoProvider
 * bound to this activity. The header is wired in onStart, after the base class has created it, and
 * context-menu callbacks go to the articles fragment.
 */
package org.pritetix.ui.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import gov.bbg.rfa.R;

import org.pritetix.ui.PageInfoProvider;
import org.pritetix.ui.activity.SimpleFragmentActivity;
import org.pritetix.ui.fragment.SimplePageTitleFragment;
import org.pritetix.ui.fragment.article.ArticlesFragment;
import org.pritetix.ui.fragment.dialog.ContextMenuDialog;

import unnamed.SearchPageInfoProvider;

public class SearchListActivity extends SimpleFragmentActivity<ArticlesFragment> implements
        ContextMenuDialog.ContextMenuHolder {

    /**
     * Built when the activity is constructed, with this activity as its argument, and handed to
     * the header on every onStart.
     */
    private PageInfoProvider pageInfoProvider = new SearchPageInfoProvider(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.lbl_search));
    }

    public static Intent INTENT_SEARCH(Context c, String searchTerm) {
        Intent i = new Intent(c, SearchListActivity.class);
        i.putExtra("searchTerm", searchTerm);
        return i;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SimplePageTitleFragment h = (SimplePageTitleFragment) getHeaderFragment();
        h.setPageInfoProvider(pageInfoProvider);
        // The screen holds one content fragment, so the header always shows the first page.
        h.setCurrentPosition(0);
    }

    @Override
    protected ArticlesFragment newFragment() {
        // The term must be stored under the same "searchTerm" key that INTENT_SEARCH writes; if
        // the extra is missing, null is passed on.
        return ArticlesFragment.newCategoryInstance("-200", getIntent().getStringExtra(
                "searchTerm"));
    }

    @Override
    protected boolean showHeaderFragment() {
        return true;
    }

    @Override
    protected Fragment newHeaderFragment() {
        return new SimplePageTitleFragment(false);
    }

    @Override
    public ContextMenuDialog.ContextMenuListener getContextMenuListener() {
        // The cast relies on getFragment returning the ArticlesFragment built by newFragment.
        return (ArticlesFragment) getFragment();
    }
}
