/*
 * Replaces the base action bar with a layout that centers a title and has a back button that
 * finishes the activity, mirrored for right-to-left services. Subclasses can later swap in another
 * action bar layout or a translucent video bar, and both of those turn off swiping to the side
 * menu. It also keeps a flag that callers set with setLaunchedExternally and read with
 * isLaunchedExternally.
 */
package org.pritetix.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.widget.ActivityFinishedOnClickListener;
import org.pritetix.ui.widget.FontableTextView;

public class CustomActionbarActivity extends BaseActivity {

    /**
     * This is the title view of the layout installed in onCreate; setActionBarTitle writes only to
     * this view.
     */
    public FontableTextView mActionBarTitle;
    public ActionBar mActionbar;

    private LayoutInflater inflater;
    // Some activities need to know from where they were launched
    private boolean launchedExternally = false;
    /**
     * This field hides the inherited rtl; both are loaded from the same configuration value.
     */
    public boolean rtl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate first installs BaseActivity's action bar, and the code below then
        // replaces its custom view.
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        rtl = AppUtil.getCfg(this).serviceRtl();

        RelativeLayout actionbarLayout = (RelativeLayout) inflater.inflate(rtl ? R.layout.actionbar_title_centered_rtl : R.layout.actionbar_title_centered, null);
        mActionBarTitle = (FontableTextView) actionbarLayout.findViewById(R.id.title);

        ImageView backButton = (ImageView) actionbarLayout.findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new ActivityFinishedOnClickListener(this));
        }

        mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowCustomEnabled(true);
        // Setting the options to SHOW_CUSTOM alone clears the home, title and up flags in a single
        // call.
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // MATCH_PARENT in both directions with CENTER gravity lets the layout span the whole bar,
        // so the title can sit in the middle.
        mActionbar.setCustomView(actionbarLayout, layoutParams);
    }

    public void setActionBarCustomView(int viewRes) {
        // remove custom view and just call this method with the idRes you want
        mActionbar.setCustomView(null);

        // The new layout must contain back_button, because its listener is set without a null
        // check. The title and logo are optional and follow the same rules as in
        // BaseActivity.initActionBarButtons.
        View actionBarView = inflater.inflate(viewRes, null);

        TextView title = (TextView) actionBarView.findViewById(R.id.actionbar_title);

        if (title != null && cfg.serviceAbbreviation() != null && cfg.serviceAbbreviation().isEmpty()) {
            title.setVisibility(View.GONE);
        } else if (title != null) {
            title.setText(cfg.serviceAbbreviation());
        }

        View logo = actionBarView.findViewById(R.id.actionbar_logo);
        if (logo != null) {
            int visibility = cfg.hasLogo() ? View.VISIBLE : View.GONE;
            logo.setVisibility(visibility);
        }

        ImageView back_btn = (ImageView) actionBarView.findViewById(R.id.back_button);
        back_btn.setOnClickListener(new ActivityFinishedOnClickListener(this));

        mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mActionbar.setCustomView(actionBarView, layoutParams);
        // Swiping to the side menu stays off while this layout is shown; nothing in this class
        // turns it back on.
        getSlidingMenu().setSlidingEnabled(false);
    }

    public void setLaunchedExternally() {
        launchedExternally = true;
    }

    public boolean isLaunchedExternally() {
        return launchedExternally;
    }

    public void setActionBarVideo(int viewRes, String title) {
        // remove custom view and just call this method with the idRes you want
        mActionbar.setCustomView(null);

        View actionBarView = inflater.inflate(viewRes, null);

        // The layout must contain a FontableTextView with id title, because the text is set on it
        // without a check.
        FontableTextView titleView = (FontableTextView) actionBarView.findViewById(R.id.title);
        titleView.setText(title);

        mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        mActionbar.setCustomView(actionBarView, layoutParams);
        // Alpha 128 of 255 gives a black bar at about half opacity, so the video shows through.
        mActionbar.setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));
        getSlidingMenu().setSlidingEnabled(false);
    }

    public void setActionBarTitle(String title) {
        // This writes to the title from onCreate's layout, not to a title in a layout swapped in
        // later.
        if (mActionBarTitle != null) {
            mActionBarTitle.setText(title);
        }
    }
}
