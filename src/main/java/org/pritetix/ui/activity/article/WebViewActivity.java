/*
 * Hosts an in-app WebView for either a plain URL or a stored article, under a custom action bar
 * with a back button, a title and, for articles, a share button. The INTENT factories write the
 * "url", "title", optional "zoom" and "article_id" extras. onCreate reads them, looks the article
 * up through ArticleOperations and takes the URL from it when none was given. onPause blanks the
 * page, and onResume reconfigures and reloads the WebView, applies the app's local proxy setting
 * and hides the view when there is no connection. Sharing goes through IntentUtil, which calls
 * shareIntentCreated to show a popup anchored in the action bar.
 */
package org.pritetix.ui.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.psiphon3.psiphonlibrary.WebViewProxySettings;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.provider.ArticleOperations;
import org.pritetix.provider.Contract;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.popup.SharePopupMenu;
import org.pritetix.ui.widget.ActivityFinishedOnClickListener;
import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.ConnectivityInfoUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.ShareClickListener;
import unnamed.WebChromeClientImpl;
import unnamed.WebViewClientImpl;

/**
 * Activity for article's webpage.
 */
public class WebViewActivity extends CustomActionbarActivity implements
        IntentUtil.ShareIntentCallback {

    /**
     * Set by configureWebView and cleared in onDestroy; onKeyDown and onResume dereference it
     * without a null check.
     */
    private WebView webView;

    private String url;

    /**
     * Set only when the intent carries "article_id"; it controls whether the share button appears
     * and supplies the URL when no "url" extra was given.
     */
    private Contract.Article article;

    private String title;

    /**
     * Replaced with a new, empty Bundle on each pause while the view exists; nothing is put into
     * it here.
     */
    private Bundle pauseState;

    private SharePopupMenu sharePopupMenu;

    /**
     * Reset to false on every resume and set to true when that resume finds no connection; it can
     * also be changed from outside through setLoadFailed.
     */
    private boolean loadFailed = false;

    protected boolean showProgress() {
        return true;
    }

    protected boolean showAudioPlayer() {
        return false;
    }

    protected void onUpAction() {
        finish();
    }

    protected String getActionbarTitle() {
        return getIntent().getStringExtra("title");
    }

    public static Contract.Article getArticle(WebViewActivity activity) {
        return activity.article;
    }

    /**
     * Assigns the flag and returns the new value, so the call can be used as an expression.
     */
    public static boolean setLoadFailed(WebViewActivity activity, boolean loadFailed) {
        return activity.loadFailed = loadFailed;
    }

    /**
     * Opens the internal webview.
     */
    public static final Intent INTENT(Context context, String url,
            String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Opens the internal webview in a new task.
     */
    public static final Intent INTENT_NEW_TASK(Context context, String url,
                                               String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    public static final Intent INTENT(Context context, String url,
            String title, boolean builtInZoomControls) {
        // Builds on the two-argument INTENT so the url and title keys stay identical;
        // configureWebView treats a missing "zoom" as false.
        Intent intent = INTENT(context, url, title);
        intent.putExtra("zoom", builtInZoomControls);
        return intent;
    }

    public static final Intent INTENT(Context context, Contract.Article article,
            String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Only the id travels in the intent; onCreate reloads the full article from the content
        // provider.
        intent.putExtra("article_id", article.articleId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        getSlidingMenu().setSlidingEnabled(false);
        configureWebView();

        // The service's right-to-left flag selects the mirrored action bar layout.
        final boolean rtl = AppUtil.getCfg(this).serviceRtl();

        RelativeLayout actionBarCustomView = (RelativeLayout) LayoutInflater.from(this).inflate(rtl?
                R.layout.actionbar_title_rtl : R.layout.actionbar_title, null);
        mActionBarTitle = (FontableTextView) actionBarCustomView.findViewById(R.id.title);
        ImageView backButton = (ImageView) actionBarCustomView.findViewById(R.id.back_button);
        // The inflated layout may have no back button; when it has one, a click finishes the
        // activity.
        if (backButton != null) {
            backButton.setOnClickListener(new ActivityFinishedOnClickListener(WebViewActivity.this));
        }
        mActionbar = getSupportActionBar();
        // Clears any existing custom view before installing this one with full-width, full-height,
        // centered params.
        mActionbar.setCustomView(null);
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams =
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mActionbar.setCustomView(actionBarCustomView, layoutParams);

        title = getIntent().getStringExtra("title");
        mActionBarTitle.setText(title);

        url = getIntent().getStringExtra("url");
        String articleId = getIntent().getStringExtra("article_id");
        // Without an article id, article stays null, the share button is left as inflated, and the
        // URL can only come from the "url" extra.
        if (articleId != null) {
            article = ArticleOperations.queryArticle(getContentResolver(),
                    "-50", articleId);
        }

        FontAwesomeTextView shareButton = (FontAwesomeTextView) actionBarCustomView
                .findViewById(R.id.share_button);
        // Sharing is offered only when the layout has the button and an article was loaded.
        if (shareButton != null && article != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new ShareClickListener(this));
        }

        // An explicit "url" extra wins over the article's own URL, and the tracking parameters are
        // added only on the article path. A URL already holding "?" (for example ending in
        // "a?id=3") gets "&trk1…" appended, while one ending in "a" gets "?trk1…".
        if (url == null && article != null) {
            url = article.url;
            if (url.contains("?")) {
                url += "&trk1&utm_medium=app&utm_campaign=15applink1&utm_source=umbrella-app";
            } else {
                url += "?trk1&utm_medium=app&utm_campaign=15applink1&utm_source=umbrella-app";
            }
        }
    }

    /**
     * Opens the article with the localized live blog label as its title, starting the activity
     * from the given context.
     */
    public static void loadArticle(Contract.Article article, Context context) {
        final String title = context.getResources().getString(R.string.lbl_live_blog);
        context.startActivity(INTENT(context, article, title));
    }

    private void configureWebView() {
        // Needs setContentView to have run so the view exists. It is called again on every resume,
        // which replaces both clients and loads the current url each time.
        webView = (WebView) findViewById(R.id.webview_webview);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.loadUrl(url);
        // Zoom controls come from the optional "zoom" extra.
        boolean builtInZoomControls = getIntent().getBooleanExtra("zoom", false);
        webView.getSettings().setBuiltInZoomControls(builtInZoomControls);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClientImpl(this));
    }

    public void shareArticle(Contract.Article article) {
        // Records the share with the current title, then asks IntentUtil to build the share
        // intent, which comes back through shareIntentCreated.
        TrackingUtils.articleShared(this,article.articleId,title);
        IntentUtil.SHARE_ARTICLE(this, article, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when there is no history left does
        // the activity handle the key itself.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void shareIntentCreated(Intent intent) {
        // A new popup is created for each share intent that IntentUtil delivers.
        sharePopupMenu = new SharePopupMenu(this, true, intent);

        // The popup anchors to the share button if present, otherwise to a separate anchor view;
        // if neither exists it is dismissed instead of shown.
        View view = findViewById(R.id.share_button);
        if (view == null) {
            view = findViewById(R.id.actionbar_share_anchor);
        }

        if (view != null) {
            sharePopupMenu.getPopupMenu().setAnchorView(view);
            sharePopupMenu.getPopupMenu().show();
        } else {
            sharePopupMenu.getPopupMenu().dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Cfg cfg = AppUtil.getCfg(this);
        // When the user enabled a proxy, the WebView is pointed at the local port. If a proxy was
        // used earlier in this run but is now off, port 0 resets the setting.
        if (cfg.userProxyEnabled()) {
            WebViewProxySettings.setLocalProxy(getApplicationContext(), AppUtil.getCfg(this).getHttpProxyPort());
        } else if (cfg.wasProxyEnabledInCurrentRun()) {
            WebViewProxySettings.setLocalProxy(AppUtil.getApp(this), 0);
        }

        // Reload the page that was cleared in onPause.
        configureWebView();
        // Cleared before the connectivity check, so only this resume decides whether loading
        // failed.
        loadFailed = false;

        ConnectivityInfoUtil util = new ConnectivityInfoUtil(AppUtil.getApp(this));
        // With no connection, a long toast asks the user to turn on Wi-Fi or mobile data, and the
        // WebView is hidden.
        if (!util.hasConnection()) {
            Toaster.showTextLong(this, getString(R.string.msg_turn_on_wifi_mobile_internet));
            webView.setVisibility(View.GONE);
            loadFailed = true;
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseState = null;
        if (webView != null) {
            pauseState = new Bundle();
            // Stops the current load and swaps in an empty URL so the page stops working in the
            // background; onResume loads it again.
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
        }

        if (cfg.wasProxyEnabledInCurrentRun()) {
            WebViewProxySettings.setLocalProxy(AppUtil.getApp(this), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view reference once the activity is destroyed.
        webView = null;
    }
}
