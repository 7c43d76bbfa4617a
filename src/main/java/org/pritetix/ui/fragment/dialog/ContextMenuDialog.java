/*
 * Builds a context menu for an article, multimedia item, program or clip as a list dialog and
 * reports the chosen entry to the hosting activity. Each show overload fills two parallel lists in
 * the same order, a display name and a menu id per entry. createInstance stores both in the
 * arguments, and the dialog is shown under "CONTEXT_DIALOG" only if no fragment with that tag
 * exists. onCreateDialog copies the lists into fields and inflates the RTL or LTR list layout with
 * the title and separator hidden. onListItemClicked takes the name and id at the clicked position
 * and passes them to the listener supplied by the activity.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import gov.bbg.rfa.R;

import java.util.ArrayList;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Clip;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Contract.Program;

import unnamed.ContextMenuItemClickListener;
import unnamed.ContextMenuAdapter;

import org.pritetix.provider.Contract;
public class ContextMenuDialog extends DialogFragment {

    /**
     * Display labels, copied from the arguments in onCreateDialog; index-aligned with ids.
     */
    private ArrayList<String> names;
    /**
     * Menu ids, one per label in the same order; null until onCreateDialog has run.
     */
    private ArrayList<Integer> ids;
    private boolean rtl;

    public static boolean isRtl(ContextMenuDialog dialog) {
        return dialog.rtl;
    }

    /**
     * Returns the raw list of labels, which is null until onCreateDialog has copied it from the
     * arguments.
     */
    public static ArrayList getNames(ContextMenuDialog dialog) {
        return dialog.names;
    }

    /**
     * Share always comes first, then one favorite toggle chosen by starred, then audio, video and
     * gallery entries only when present. A starred article with audios, no videos and no galleries
     * gives [share, remove from favorites, play audio] with ids [menu_share,
     * menu_favorite_starred, menu_play_audio].
     */
    public static void show(final Activity activity, final FragmentManager fManager, final Contract.Article article) {
        if (fManager.findFragmentByTag("CONTEXT_DIALOG") == null ) {
            final ArrayList<String> names = new ArrayList<String>();
            final ArrayList<Integer> ids = new ArrayList<Integer>();

            names.add(activity.getString(R.string.lbl_share));
            ids.add(R.id.menu_share);

            if (article.starred) {
                names.add(activity.getString(R.string.lbl_remove_from_favorites));
                // The id names the item's current state (starred) while the label names the
                // action, so the listener can tell which way to toggle.
                ids.add(R.id.menu_favorite_starred);
            } else {
                names.add(activity.getString(R.string.lbl_add_to_favorites));
                ids.add(R.id.menu_favorite_unstarred);
            }

            // Only a null check: a non-null but empty audio list still adds the entry.
            if (article.audios != null) {
                names.add(activity.getString(R.string.lbl_play_audio));
                ids.add(R.id.menu_play_audio);
            }

            if (article.videos != null) {
                names.add(activity.getString(R.string.lbl_play_video));
                ids.add(R.id.menu_play_video);
            }

            // The gallery entry needs a positive count, so zero hides it.
            if (article.photogalleriesCount > 0) {
                names.add(activity.getString(R.string.lbl_display_photogallery));
                ids.add(R.id.menu_display_photogallery);
            }

            final ContextMenuDialog cmd = createInstance(names, ids);
            cmd.show(fManager, "CONTEXT_DIALOG");
        }
    }

    /**
     * A multimedia item gets only share and the favorite toggle.
     */
    public static void show(final Activity activity, final FragmentManager fManager, final Contract.Multimedia multimedia) {
        if (fManager.findFragmentByTag("CONTEXT_DIALOG") == null ) {
            final ArrayList<String> names = new ArrayList<String>();
            final ArrayList<Integer> ids = new ArrayList<Integer>();

            names.add(activity.getString(R.string.lbl_share));
            ids.add(R.id.menu_share);

            if (multimedia.starred) {
                names.add(activity.getString(R.string.lbl_remove_from_favorites));
                ids.add(R.id.menu_favorite_starred);
            } else {
                names.add(activity.getString(R.string.lbl_add_to_favorites));
                ids.add(R.id.menu_favorite_unstarred);
            }

            final ContextMenuDialog cmd = createInstance(names, ids);
            cmd.show(fManager, "CONTEXT_DIALOG");
        }
    }

    /**
     * A program always gets the play audio entry after the toggle, with no condition.
     */
    public static void show(final Activity activity, final FragmentManager fManager, final Contract.Program program) {
        if (fManager.findFragmentByTag("CONTEXT_DIALOG") == null ) {
            final ArrayList<String> names = new ArrayList<String>();
            final ArrayList<Integer> ids = new ArrayList<Integer>();

            names.add(activity.getString(R.string.lbl_share));
            ids.add(R.id.menu_share);

            if (program.starred) {
                names.add(activity.getString(R.string.lbl_remove_from_favorites));
                ids.add(R.id.menu_favorite_starred);
            } else {
                names.add(activity.getString(R.string.lbl_add_to_favorites));
                ids.add(R.id.menu_favorite_unstarred);
            }

            names.add(activity.getString(R.string.lbl_play_audio));
            ids.add(R.id.menu_play_audio);

            final ContextMenuDialog cmd = createInstance(names, ids);
            cmd.show(fManager, "CONTEXT_DIALOG");
        }
    }

    /**
     * A clip gets the same three entries as a program.
     */
    public static void show(final Activity activity, final FragmentManager fManager, final Contract.Clip clip) {
        if (fManager.findFragmentByTag("CONTEXT_DIALOG") == null ) {
            final ArrayList<String> names = new ArrayList<String>();
            final ArrayList<Integer> ids = new ArrayList<Integer>();

            names.add(activity.getString(R.string.lbl_share));
            ids.add(R.id.menu_share);

            if (clip.starred) {
                names.add(activity.getString(R.string.lbl_remove_from_favorites));
                ids.add(R.id.menu_favorite_starred);
            } else {
                names.add(activity.getString(R.string.lbl_add_to_favorites));
                ids.add(R.id.menu_favorite_unstarred);
            }

            names.add(activity.getString(R.string.lbl_play_audio));
            ids.add(R.id.menu_play_audio);

            final ContextMenuDialog cmd = createInstance(names, ids);
            cmd.show(fManager, "CONTEXT_DIALOG");
        }
    }

    /**
     * Both lists go into the arguments so they survive recreation. They must have equal length and
     * the same order, because onListItemClicked indexes both with one position.
     */
    private static ContextMenuDialog createInstance(final ArrayList<String> names, final ArrayList<Integer> ids) {
        final ContextMenuDialog cmd = new ContextMenuDialog();
        final Bundle args = new Bundle();
        args.putStringArrayList("NAMES", names);
        args.putIntegerArrayList("IDS", ids);
        cmd.setArguments(args);
        return cmd;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Copied here rather than in onCreate, so the fields stay null until the dialog is built.
        this.names = this.getArguments().getStringArrayList("NAMES");
        this.ids = this.getArguments().getIntegerArrayList("IDS");

        this.rtl = AppUtil.getCfg(getActivity()).serviceRtl();

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View content = inflater.inflate(this.rtl ? R.layout.f_list_dialog_rtl : R.layout.f_list_dialog, null);

        final View titleView = content.findViewById(R.id.f_list_dialog_title);
        // The menu has no title, so the title and separator of the shared list layout are hidden.
        titleView.setVisibility(View.GONE);

        final View separatorView = content.findViewById(R.id.f_list_dialog_separator);
        separatorView.setVisibility(View.GONE);

        final ListView list = (ListView) content.findViewById(R.id.f_list_dialog_list);
        list.setAdapter(new ContextMenuAdapter(this));
        list.setOnItemClickListener(new ContextMenuItemClickListener(this));

        final AlertDialog result = new AlertDialog.Builder(getActivity())
                .setView(content)
                .create();
        final Window window = result.getWindow();
        window.setBackgroundDrawable(null);

        return result;
    }

    public void onListItemClicked(final int position) {
        // The cast throws ClassCastException if the activity does not implement ContextMenuHolder.
        // A null listener turns the click into a no-op.
        final ContextMenuDialog.ContextMenuListener listener = ((ContextMenuDialog.ContextMenuHolder) this.getActivity()).getContextMenuListener();
        if (listener != null) {
            // The Integer id at this position is unboxed to int for the callback.
            listener.onContextItemClicked(this.names.get(position), position, this.ids.get(position));
        }
    }


/**
 * Receives the chosen entry's label, its position and its menu id.
 */
public static interface ContextMenuListener {

    public void onContextItemClicked(String name, int position, int id);

}

/**
 * Implemented by the hosting activity. The listener is fetched at click time rather than stored in
 * the dialog.
 */
public static interface ContextMenuHolder {

    public ContextMenuDialog.ContextMenuListener getContextMenuListener();

}
}
