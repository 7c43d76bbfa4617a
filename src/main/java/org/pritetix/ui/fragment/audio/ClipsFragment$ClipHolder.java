package org.pritetix.ui.fragment.audio;

import android.view.View;

import gov.bbg.rfa.R;

import org.pritetix.ui.widget.FontAwesomeTextView;
import org.pritetix.ui.widget.FontableTextView;

/**
 * View holder stored in the row view's tag, so findViewById runs once per row view. The share,
 * star and play views may be missing from a layout; the adapter null-checks each one.
 */
public class ClipsFragment$ClipHolder {

    FontableTextView titleView;
    FontableTextView descriptionView;
    FontableTextView dateView;
    FontAwesomeTextView shareView;
    FontAwesomeTextView starView;
    FontAwesomeTextView playView;
    /**
     * Gives the listeners and the adapter access to the fragment's date format, offset and
     * resources.
     */
    public final ClipsFragment fragment;


    public ClipsFragment$ClipHolder(ClipsFragment fragment, View convertView) {
        this.fragment = fragment;

        titleView = (FontableTextView) convertView.findViewById(R.id.li_clip_title);
        descriptionView = (FontableTextView) convertView.findViewById(R.id.li_clip_description);
        dateView = (FontableTextView) convertView.findViewById(R.id.li_clip_date);
        shareView = (FontAwesomeTextView) convertView.findViewById(R.id.li_clip_share);
        starView = (FontAwesomeTextView) convertView.findViewById(R.id.li_clip_star);
        playView = (FontAwesomeTextView) convertView.findViewById(R.id.li_clip_play);
    }

    public static FontAwesomeTextView getStarView(ClipsFragment$ClipHolder holder) {
        return holder.starView;
    }
}
