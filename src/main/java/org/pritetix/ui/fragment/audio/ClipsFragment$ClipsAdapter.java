package org.pritetix.ui.fragment.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.pritetix.provider.ClipOperations;
import org.pritetix.provider.Contract$Clip;

import unnamed.ClipItemClickListener;
import unnamed.PlayClickListener;
import unnamed.ShareClickListener;
import unnamed.StarClickListener;

/**
 * Clips are loaded once, synchronously, in the constructor. All clips or favorites are chosen by
 * the fragment's mode.
 */
public class ClipsFragment$ClipsAdapter extends BaseAdapter {

    private List<Contract$Clip> clips = new ArrayList<Contract$Clip>();
    public final ClipsFragment fragment;


    public ClipsFragment$ClipsAdapter(ClipsFragment fragment) {
        super();
        this.fragment = fragment;

        // prefetch data
        if (ClipsFragment.isFavorites(fragment)) {
            clips = ClipOperations.queryClipsFavorites(fragment.getActivity().getContentResolver(), fragment.serviceCode);

        } else {
            clips = ClipOperations.queryClipsAll(fragment.getActivity().getContentResolver());
        }

        // The empty view is shown only here and in deleteAllItems; this adapter never hides it
        // again.
        if (clips.size() == 0) {
            ClipsFragment.getEmptyView(fragment).setVisibility(View.VISIBLE);

        }

        // RTL reordering is only needed when there is more than one clip.
        if (ClipsFragment.isRtl(fragment) && clips.size() > 1) {
            reorderForGrid();
        }

    }

    public int getCount() {
        return clips.size();
    }

    public Object getItem(int position) {
        return clips.get(position);
    }

    public long getItemId(int position) {
        // Every id is 0, so ids do not identify clips.
        return 0;
    }

    public void deleteAllItems() {
        // Replaces the list rather than clearing it, so a list obtained earlier through getClips
        // keeps its old items.
        clips = new ArrayList<Contract$Clip>();
        ClipsFragment.getEmptyView(fragment).setVisibility(View.VISIBLE);
        ClipsFragment.getGridView().setPadding(0,0,0,0);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ClipsFragment$ClipHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            convertView = inflater.inflate(ClipsFragment.isRtl(fragment) ? R.layout.li_audio_clip_rtl : R.layout.li_audio_clip, null);
            holder = new ClipsFragment$ClipHolder(fragment, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ClipsFragment$ClipHolder) convertView.getTag();
        }

        final Contract$Clip clip = clips.get(position);

        holder.titleView.setText(clip.title);

        // only show description if not empty
        if (clip.description.length() > 0) {
            holder.descriptionView.setText(clip.description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.INVISIBLE);
        }

        // The raw zone offset is added to the millisecond timestamp. For example, an offset of
        // 3,600,000 ms shows the time one hour later.
        holder.dateView.setText(holder.fragment.dateFormat.format(new Date(clip.timeFrom.longValue()
                + holder.fragment.timeZoneOffset)));

        // Listeners are created on every bind because a reused row view may now show a different
        // position.
        if (holder.starView != null) {
            // wire star pressed event

            holder.starView.setOnClickListener(new StarClickListener(holder, clip, position));

        }

        if (holder.shareView != null) {
            // wire share pressed event
            holder.shareView.setOnClickListener(new ShareClickListener(holder, clip));

        }

        if (holder.playView != null) {
            // wire play pressed event
            holder.playView.setOnClickListener(new PlayClickListener(holder, clip));

        }


        // update star icon
        if (holder.starView != null) {
            // Starred clips get one icon-font glyph in the primary colour; the others get another
            // glyph in grey.
            if (clip.starred) {
                holder.starView.setText("\uf005");
                holder.starView.setTextColor(holder.fragment.getActivity().getResources().getColor(R.color.primary));
            } else {
                holder.starView.setText("\uf006");
                holder.starView.setTextColor(holder.fragment.getActivity().getResources().getColor(R.color.grey));
            }
        }

        convertView.setClickable(true);
        convertView.setFocusable(true);
        final View finalConvertView = convertView;

        // handle item clicks
        convertView.setOnClickListener(new ClipItemClickListener(this, position, finalConvertView));

        return convertView;
    }

    /**
     * Mirrors each full row in place so the grid reads right to left. With 2 columns, [a b c d e]
     * becomes [b a d c e] and the lone last item stays where it is. Partial rows are mirrored only
     * when they hold 2 or 3 items.
     */
    private void reorderForGrid() {

        // With 1 column, no branch matches and the order is kept.
        if (fragment.columns == 2) {
            int rows = clips.size()/fragment.columns;

            int fromIndex = 0;
            for (int i = 0; i < rows; ++i) {
                List<Contract$Clip> subList = clips.subList(fromIndex, fromIndex + fragment.columns);
                Collections.swap(subList, 0, 1);
                fromIndex += fragment.columns;
            }

        } else if (fragment.columns == 3) {

            if (clips.size() >= fragment.columns) {

                int rows = clips.size()/fragment.columns;
                int fromIndex = 0;

                for (int i = 0; i < rows; ++i) {
                    List<Contract$Clip> subList = clips.subList(fromIndex, fromIndex + fragment.columns);
                    Collections.swap(subList, 0, 2);
                    fromIndex += fragment.columns;
                }

                if (clips.size() - (fragment.columns * rows) == 2) {
                    Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
                }

            } else if (clips.size() == 2){
                Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
            }

        } else if (fragment.columns == 4) {

            if (clips.size() >= fragment.columns) {
                int rows = clips.size()/fragment.columns;
                int fromIndex = 0;
                for (int i = 0; i < rows; ++i) {
                    List<Contract$Clip> subList = clips.subList(fromIndex, fromIndex + fragment.columns);
                    Collections.swap(subList, 0, 3);
                    // The middle pair of the row (positions 1 and 2). Together with the outer swap
                    // this fully reverses the four.
                    List<Contract$Clip> subList2 = clips.subList(fromIndex + 1, fromIndex + fragment.columns - 1);
                    Collections.swap(subList2, 0, 1);
                    fromIndex += fragment.columns;
                }

                if (clips.size() - (fragment.columns * rows) == 2) {
                    Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
                } else if (clips.size() - (fragment.columns * rows) == 3) {
                    Collections.swap(clips.subList(clips.size()-3, clips.size()), 0, 2);
                }

            } else if (clips.size() == 2){
                Collections.swap(clips.subList(clips.size()-2, clips.size()), 0, 1);
            } else if (clips.size() == 3) {
                Collections.swap(clips.subList(clips.size()-3, clips.size()), 0, 2);
            }
        }
    }

    public static List getClips(ClipsFragment$ClipsAdapter adapter) {
        return adapter.clips;
    }

    /**
     * Removes the clip without notifying. The caller must call notifyDataSetChanged.
     */
    public static void removeClip(ClipsFragment$ClipsAdapter adapter, int index) {
        adapter.clips.remove(index);
    }
}
