/*
 * Shows a pager of audio program lists. startMillis and a short date format are exposed through
 * static accessors, and startMillis is set to what DateUtil.startOfDate returns for the current
 * time. onCreate builds the pager and adapter, takes the saved position or the initial index, and
 * selects that page only if it lies within the adapter's count.
 */
package org.pritetix.ui.activity.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import gov.bbg.rfa.R;

import java.text.DateFormat;

import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.util.DateUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.ProgramsPagerAdapter;

public class ProgramsActivity extends CustomActionbarActivity {
    private long startMillis = System.currentTimeMillis();
    private int position;
    private DateFormat dateFormat;

    private ViewPager pager;
    private ProgramsPagerAdapter pagerAdapter;

    // static accessors for the activity's state
    public static int setPosition(ProgramsActivity activity, int position) {
        activity.position = position;
        return position;
    }

    public static long getStartMillis(ProgramsActivity activity) {
        return activity.startMillis;
    }

    public static DateFormat getDateFormat(ProgramsActivity activity) {
        return activity.dateFormat;
    }

    public static Intent INTENT_PROGRAMS(Context ctx) {
        return new Intent(ctx, ProgramsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        setContentView(R.layout.pager_title_simple);

        startMillis = DateUtil.startOfDate(System.currentTimeMillis());

        pager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ProgramsPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pagerAdapter);

        if (savedInstanceState!=null) {
            position = savedInstanceState.getInt("position", 0);
        } else {
            // initial page
            position = 5001;
        }
        // A position outside 0 to getCount()-1 leaves the pager on its default page, while the
        // field keeps the value. An example is 5001 when the adapter has fewer pages.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            pager.setCurrentItem(position, false);
        }

        setActionBarCustomView(rtl?R.layout.actionbar_back_button_rtl:R.layout.actionbar_back_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtils.audioPrograms(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // position changes only through setPosition after onCreate, so this saves whatever the
        // last caller set.
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }
}
