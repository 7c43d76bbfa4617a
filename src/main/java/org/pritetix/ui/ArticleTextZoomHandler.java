/*
 * Turns pinch gestures on an article fragment into a stored article font-size level from 1 to 5,
 * and shows that level on an on-screen indicator. The constructor looks up the indicator and its
 * fade animations in the fragment's activity. It also creates a ScaleGestureDetector that calls
 * back into onScale, and registers a TextSizeReceiver for the "articleTextSizeChanged" broadcast
 * that onScale sends each time the level changes. Touch events reach onScale only through the
 * detector from getScaleDetector(). zoomingEnded() clears the start flag so the next pinch
 * measures from its own starting span. unregisterReceiver() undoes the constructor's registration.
 * Every step goes through fragment.getActivity(), so the fragment must be attached.
 */
package org.pritetix.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;

import unnamed.TextSizeReceiver;

public class ArticleTextZoomHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    private Cfg cfg;
    private ScaleGestureDetector scaleDetector;
    private Fragment fragment;
    private FrameLayout zoomIndicator;
    private View zoomIndicatorView;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private float density;
    private boolean zoomStarted;
    private float startSpan;
    private BroadcastReceiver zoomReceiver;


    public ArticleTextZoomHandler(Fragment fragment)
    {
        this.fragment = fragment;

        // The level is read from and written back to this config object, so other readers of cfg
        // see each step at once.
        cfg = AppUtil.getCfg(this.fragment.getActivity());
        this.scaleDetector = new ScaleGestureDetector(this.fragment.getActivity(), this);

        this.zoomIndicatorView = this.fragment.getActivity().findViewById(R.id.text_zoom_indicator);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.fade_in_anim);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.fragment.getActivity(), R.anim.fade_out_anim);

        this.zoomIndicator = (FrameLayout) zoomIndicatorView.findViewById(R.id.text_zoom_indicator);
        // Screen density scales the pixel distance a pinch must travel before the level changes.
        this.density = this.fragment.getActivity().getResources().getDisplayMetrics().density;

        // In right-to-left services the indicator is pinned to its parent's right edge; the cast
        // requires the indicator's parent to be a RelativeLayout.
        if (this.cfg.serviceRtl()) {
            RelativeLayout.LayoutParams zoomIndicatorLayoutParams = (RelativeLayout.LayoutParams) zoomIndicator.getLayoutParams();
            zoomIndicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.zoomIndicator.setLayoutParams(zoomIndicatorLayoutParams);
        }

        // The action matches the one onScale broadcasts, so the handler's own receiver hears each
        // level change it makes.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("articleTextSizeChanged");

        zoomReceiver = new TextSizeReceiver(this, this.fragment);
        // The receiver stays registered until unregisterReceiver() is called on this handler.
        this.fragment.getActivity().registerReceiver(zoomReceiver, filter);
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        int currentSize = cfg.userArticleFontSize();

        // The first callback of a gesture records its span as the baseline; zoomStarted stays true
        // until setZoomStarted(false) or zoomingEnded() runs.
        if (!zoomStarted) {
            this.startSpan = detector.getCurrentSpan();
            this.zoomStarted = true;
        }

        // Threshold in pixels: 40 on screens with density 1 or lower, otherwise 40 times density
        // truncated, e.g. density 2.5 gives 100.
        int sizeChangeFactor = 40;

        if (this.density > 1) {
            sizeChangeFactor = (int) (sizeChangeFactor * this.density);
        }

        // Positive when the fingers have spread apart since the baseline, negative when they have
        // moved together.
        float sizeChange = detector.getCurrentSpan() - startSpan;

        // Spreading past the threshold raises the level by one, capped at 5; e.g. threshold 80,
        // baseline 200, span 290 gives +90, so level 3 becomes 4.
        if ((sizeChange > sizeChangeFactor) && (currentSize < 5)) {
            cfg.userArticleFontSize(++currentSize);

            Intent intent = new Intent("articleTextSizeChanged");
            fragment.getActivity().sendBroadcast(intent);

            // Moving the baseline to the current span means each further step needs another full
            // threshold, so one long pinch can change several levels in turn.
            startSpan = detector.getCurrentSpan();
        } else if ((sizeChange < 0) && (sizeChange * -1 > sizeChangeFactor) && (currentSize > 1)) {
            // Pinching in by more than the threshold lowers the level by one, never below 1.
            cfg.userArticleFontSize(--currentSize);

            Intent intent = new Intent("articleTextSizeChanged");
            fragment.getActivity().sendBroadcast(intent);

            startSpan = detector.getCurrentSpan();
        }

        // The indicator fades in on the first scale callback even when the level has not changed.
        if (!zoomIndicator.isShown()) {
            zoomIndicator.setVisibility(View.VISIBLE);
            zoomIndicator.startAnimation(fadeInAnimation);
        }

        // Shows only the icon for the current level and hides the other four; a stored level
        // outside 1 to 5 leaves all five icons as they were.
        switch (cfg.userArticleFontSize()) {
            case 1: {
                zoomIndicator.findViewById(R.id.text_zoom_one).setVisibility(View.VISIBLE);
                zoomIndicator.findViewById(R.id.text_zoom_two).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_three).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_four).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_five).setVisibility(View.GONE);
                break;
            }
            case 2: {
                zoomIndicator.findViewById(R.id.text_zoom_two).setVisibility(View.VISIBLE);
                zoomIndicator.findViewById(R.id.text_zoom_one).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_three).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_four).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_five).setVisibility(View.GONE);
                break;
            }
            case 3: {
                zoomIndicator.findViewById(R.id.text_zoom_three).setVisibility(View.VISIBLE);
                zoomIndicator.findViewById(R.id.text_zoom_two).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_one).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_four).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_five).setVisibility(View.GONE);
                break;
            }
            case 4: {
                zoomIndicator.findViewById(R.id.text_zoom_four).setVisibility(View.VISIBLE);
                zoomIndicator.findViewById(R.id.text_zoom_two).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_three).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_one).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_five).setVisibility(View.GONE);
                break;
            }
            case 5: {
                zoomIndicator.findViewById(R.id.text_zoom_five).setVisibility(View.VISIBLE);
                zoomIndicator.findViewById(R.id.text_zoom_two).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_three).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_four).setVisibility(View.GONE);
                zoomIndicator.findViewById(R.id.text_zoom_one).setVisibility(View.GONE);
                break;
            }
        }

        // Returning false leaves the detector's own scale factor accumulating; this method
        // compares getCurrentSpan with its own baseline instead.
        return false;
    }

    public void setZoomStarted(boolean zoomStarted) {
        this.zoomStarted = zoomStarted;
    }

    /**
     * Callers must feed touch events to this detector, or onScale never runs.
     */
    public ScaleGestureDetector getScaleDetector() {
        return this.scaleDetector;
    }


    /**
     * Pairs with the registration in the constructor; Android throws IllegalArgumentException if
     * the receiver is unregistered twice.
     */
    public void unregisterReceiver() {
        this.fragment.getActivity().unregisterReceiver(this.zoomReceiver);
    }

    /**
     * The view is hidden in the same call that starts the fade-out animation.
     */
    public void fadeOut() {
        zoomIndicator.startAnimation(fadeOutAnimation);
        zoomIndicator.setVisibility(View.GONE);
    }

    /**
     * Resets the baseline flag for the next gesture and fades the indicator out only if it is
     * currently showing.
     */
    public void zoomingEnded() {
        setZoomStarted(false);
        if (zoomIndicator.isShown()) {
            fadeOut();
        }
    }
}
