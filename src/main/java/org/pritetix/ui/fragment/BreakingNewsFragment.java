/*
 * Shows a bar of breaking news articles and cycles their text in a text switcher. When the load
 * finishes with rows, each row becomes an article in a list the fragment reuses, and a rotator
 * runnable is posted to the shared handler. With no rows, a hider runnable is posted instead. The
 * static accessors let those runnables read and change the list, the index, the handler and the
 * views. Tapping the text or the navigate button opens the article at the current index, while
 * cancelling records the time and asks the host activity to hide the bar.
 */
package org.pritetix.ui.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.ArticleHelper;
import org.pritetix.ui.activity.article.ArticleActivity;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.TrackingUtils;

import unnamed.BreakingNewsHider;
import unnamed.BreakingNewsRotator;

import org.pritetix.provider.Contract;
/**
 * Breaking news fragment is responsible for showing the breaking news article if any.
 */
public class BreakingNewsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, ViewSwitcher.ViewFactory {
  private View root;
  private ImageButton navigateButton;
  private TextSwitcher textSwitcher;
  private List<Contract.Article> articles = new ArrayList<>();
  private int index = 0;
  private boolean rtl;
  private Handler handler = new Handler();

  // Accessors used by the rotator and hider runnables.
  public static int setIndex(BreakingNewsFragment fragment, int index) {
    fragment.index = index;
    return index;
  }

  public static ImageButton getNavigateButton(BreakingNewsFragment fragment) {
    return fragment.navigateButton;
  }

  public static TextSwitcher getTextSwitcher(BreakingNewsFragment fragment) {
    return fragment.textSwitcher;
  }

  public static List<Contract.Article> getArticles(BreakingNewsFragment fragment) {
    return fragment.articles;
  }

  public static Handler getHandler(BreakingNewsFragment fragment) {
    return fragment.handler;
  }

  public static int incrementIndex(BreakingNewsFragment fragment) {
    return ++fragment.index;
  }

  public static int getIndex(BreakingNewsFragment fragment) {
    return fragment.index;
  }

  /**
   * Creates a new breaking news fragment.
   */
  public static final BreakingNewsFragment newInstance() {
    return new BreakingNewsFragment();
  }

  public BreakingNewsFragment() {
    setRetainInstance(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loader id 0 is the same id destroyed in onDestroy.
    getLoaderManager().initLoader(0, null, this);
    // Read before onCreateView and makeView run, since both branch on this flag.
    rtl = AppUtil.getCfg(getActivity()).serviceRtl();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(rtl ? R.layout.f_breaking_news_rtl : R.layout.f_breaking_news, container, false);

    ImageButton cancelButton = (ImageButton) root.findViewById(R.id.f_breaking_news_cancel);
    cancelButton.setOnClickListener(this);

    navigateButton = (ImageButton) root.findViewById(R.id.f_breaking_news_navigate);
    navigateButton.setOnClickListener(this);

    textSwitcher = (TextSwitcher) root.findViewById(R.id.f_breaking_news_text);
    textSwitcher.setFactory(this);
    textSwitcher.setOnClickListener(this);

    // Hide on start, will be shown once articles are found
    root.setVisibility(View.GONE);
    return root;
  }

  @Override
  public void onDestroy() {
    getLoaderManager().destroyLoader(0);
    // Drops every runnable still queued on the handler, so no posted rotator or hider runs against
    // a destroyed fragment.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The same category id is passed by onNavigateClick when it opens the article screen.
    return ArticleOperations.loaderCategoryArticles(getActivity(), null, "-100");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (data.getCount() > 0) {
      // Clears queued runnables first, so the rotator posted below is the only pending one.
      handler.removeCallbacksAndMessages(null);

      List<Contract.Article> newArticles = new ArrayList<Contract.Article>();
      // Rewinds the cursor, then reads every row to its end.
      data.moveToPosition(-1);
      while (data.moveToNext()) {
        newArticles.add(Contract.ArticleHelper.fromCursor(data));
      }
      // The list is refilled in place rather than replaced, because getArticles hands out this
      // same instance.
      articles.clear();
      articles.addAll(newArticles);
      // Restarting at 0 keeps the index inside the new list: an old index of 4 against a fresh
      // list of 2 articles would point past its end.
      index = 0;
      handler.post(rotator);
      // The root was hidden in onCreateView and becomes visible here, once a non-empty result
      // arrives.
      root.setVisibility(View.VISIBLE);
    } else {
      handler.post(new BreakingNewsHider(this));
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> arg0) {
    // Stops any queued runnable before the list it reads is emptied.
    handler.removeCallbacksAndMessages(null);
    articles.clear();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.f_breaking_news_cancel:
        onCancelClick(v);
        break;
      case R.id.f_breaking_news_navigate:
      case R.id.f_breaking_news_text:
        onNavigateClick(v);
        break;
      default:
        break;
    }
  }

  /**
   * Method should be used to add support for navigating out of the breaking news bar.
   * By default this method will open the breaking news article in an article activity.
   */
  protected void onNavigateClick(View v) {
    TrackingUtils.breakingNews(getActivity());
    // The index passed is the one last stored through setIndex or incrementIndex.
    startActivity(ArticleActivity.INTENT_CATEGORY(getActivity(), "-100", getString(R.string.lbl_breaking_news), index));
  }

  /**
   * Method should be used to add support for user closing the breaking news bar.
   * By default this method will hide the breaking news bar.
   */
  protected void onCancelClick(View v) {
    // Saves the close time in the configuration, cancels pending runnables, then hands hiding to
    // the host activity. That activity must implement OnVisibilityChangeListener, or the cast
    // below throws ClassCastException.
    AppUtil.getCfg(getActivity()).userBreakingNewsCloseTimestamp(System.currentTimeMillis());
    handler.removeCallbacksAndMessages(null);
    // delegate back to activity
    ((BreakingNewsFragment.OnVisibilityChangeListener) getActivity()).onHide("breakingNews");
  }

  @Override
  public View makeView() {
    // The text switcher calls this after setFactory to build its child views; gravity follows the
    // rtl flag so the text aligns with the chosen layout.
    FontableTextView t = new FontableTextView(getActivity());
    t.setMaxLines(2);
    t.setTextSize(14);
    t.setTextColor(Color.WHITE);
    if (rtl) {
      t.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    } else {
      t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }
    return t;
  }


  /**
   * Initialized with the other fields before the constructor body runs, so it already exists when
   * onLoadFinished posts it.
   */
  private Runnable rotator = new BreakingNewsRotator(this);

/**
 * Hosting activities implement this to receive hide requests; onCancelClick passes the id
 * "breakingNews".
 */
public static interface OnVisibilityChangeListener {
  public void onHide(String id);
}
}
