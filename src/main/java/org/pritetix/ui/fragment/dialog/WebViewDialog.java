/*
 * Shows one bundled HTML page, with a title, in a dialog that a button click closes. The static
 * show method passes a page type as an argument. onCreateDialog maps that type to a title and a
 * page name, builds an asset URL from the service config, and loads it into a JavaScript-enabled
 * WebView inside an AlertDialog. The window is sized to three quarters of the display, and again
 * on each configuration change. The button tells the listener from the host activity, then
 * dismisses the dialog.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;

import unnamed.DialogWebViewClient;
import unnamed.NoOpWebViewDialogListener;

/**
 * Shows one bundled HTML page, chosen by the "type" argument. The hosting activity must implement
 * WebViewDialog.WebViewDialogHolder.
 */
public class WebViewDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Values for the "type" argument read in onCreateDialog; each one picks a title string and a
     * page name, and any other value makes onCreateDialog throw IllegalArgumentException.
     */
    public static final int TYPE_ABOUT = 11;
    public static final int TYPE_TERMS = 12;
    public static final int TYPE_PRIVACY = 13;

    /**
     * Shared listener instance created once when the class loads; it is public and not final, so
     * any code can replace it.
     */
    public static WebViewDialog.OnWebViewDialogListener DUMMY_LISTENER = new NoOpWebViewDialogListener();

    /**
     * Bare file name of the page picked in onCreateDialog, such as "about.html", before the asset
     * prefix is added.
     */
    private String pageName;
    /**
     * Cleared on each onCreateDialog; the static accessors below let other classes read and set
     * it.
     */
    private boolean pageLoaded;

    private AlertDialog alertDialog;

    public static String getPageName(WebViewDialog dialog) {
        return dialog.pageName;
    }

    public static boolean isPageLoaded(WebViewDialog dialog) {
        return dialog.pageLoaded;
    }

    public static void setPageLoaded(WebViewDialog dialog, boolean pageLoaded) {
        dialog.pageLoaded = pageLoaded;
    }

    /**
     * Does nothing while any fragment tagged "DIALOG_FRAGMENT" is in the manager, so repeated
     * calls open one dialog instead of a stack.
     */
    public static void show(FragmentManager fm, int type) {
        if (fm.findFragmentByTag("DIALOG_FRAGMENT") == null) {
            WebViewDialog webViewDialog = new WebViewDialog();

            Bundle args = new Bundle();
            args.putInt("type", type);
            webViewDialog.setArguments(args);

            webViewDialog.show(fm, "DIALOG_FRAGMENT");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails when the fragment attaches rather than at the first button click, where onClick
        // casts the activity to the holder.
        if (!(activity instanceof WebViewDialog.WebViewDialogHolder)) {
            throw new RuntimeException(activity.getClass() + " should implement " + WebViewDialog.WebViewDialogHolder.class + ".");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int layout;
        if (AppUtil.getCfg(getActivity()).serviceRtl())
            layout = R.layout.f_webview_dialog_rtl;
        else
            layout = R.layout.f_webview_dialog;
        
        View view = getActivity().getLayoutInflater().inflate(layout, null);

        View positiveButton = view.findViewById(R.id.f_webview_dialog_button_positive);
        positiveButton.setOnClickListener(this);

        pageName = null;
        String title;

        switch (getArguments().getInt("type")) {
            case TYPE_ABOUT:
                title = getString(R.string.lbl_about);
                pageName = "about.html";
                break;
            case TYPE_TERMS:
                title = getString(R.string.lbl_terms_of_use);
                pageName = "terms.html";
                break;
            case TYPE_PRIVACY:
                title = getString(R.string.lbl_privacy);
                pageName = "privacy.html";
                break;

            default:
                throw new IllegalArgumentException("Unknow dialog");
        }

        TextView titleView = (TextView) view.findViewById(R.id.f_webview_dialog_title);
        titleView.setText(title);

        String pagePath = pageName;

        Cfg cfg = AppUtil.getCfg(getActivity());
        if (cfg.applicationSingleService()) {
            pagePath = "file:///android_asset/" + pagePath;
        }
        else {
            pagePath = "file:///android_asset/" + cfg.serviceIsoLocale() + "_" + pagePath;
        }

        WebView webView = (WebView) view.findViewById(R.id.f_webview_dialog_webview);

        //Select screen height to set WebDialog height
        int webDialogHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 5 * 3;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, webDialogHeight);
        webView.setLayoutParams(lp);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(pagePath);
        pageLoaded = false;
        webView.setWebViewClient(new DialogWebViewClient(this, webView));

        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();

        // Removing the window background leaves only the inflated layout's own background visible.
        alertDialog.getWindow().setBackgroundDrawable(null);
        // Runs after create() because updateDialogLayout reads the window through alertDialog.
        updateDialogLayout();
        return alertDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogLayout();
    }

    /**
     * Uses integer math, so a 1080 x 1920 display gives a 810 x 1440 window;
     * onConfigurationChanged reruns it so a rotation gets new sizes.
     */
    private void updateDialogLayout() {
        Display display = alertDialog.getWindow().getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();

        int h = height * 3 / 4;
        int w = width * 3 / 4;

        alertDialog.getWindow().setLayout(w, h);
    }

    @Override
    public void onClick(View v) {
        ((WebViewDialog.WebViewDialogHolder) getActivity()).getWebViewDialogListener().onClick();
        dismiss();
    }

/**
 * Must be implemented by the activity that hosts this dialog; onAttach enforces it.
 */
public static interface WebViewDialogHolder {
    WebViewDialog.OnWebViewDialogListener getWebViewDialogListener();
}

public static interface OnWebViewDialogListener {
    void onClick();
}
}
