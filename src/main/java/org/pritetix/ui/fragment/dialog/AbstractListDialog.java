/*
 * Shows a titled list of media names in a dialog and, when a row is picked, lets a nested subclass
 * act on that row's index: play an article's audio or video, or open a photo gallery. The static
 * show methods build one of the three subclasses, and the setters fill the arguments Bundle with
 * the title, the item names and the source article or multimedia list. The dialog is shown under
 * the tag "FRAGMENT_DIALOG" only when no fragment with that tag is already attached.
 * onCreateDialog reads the arguments back, picks an RTL or LTR layout from the app config, and
 * wires the list to an adapter and a click listener built on this dialog. Row positions follow the
 * order the setters used to build the names, so subclasses index their source list directly.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.util.ArrayList;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;

import unnamed.AbstractListItemClickListener;
import unnamed.AbstractListAdapter;
import org.pritetix.util.MultimediaUtil;

import org.pritetix.provider.Contract;
public class AbstractListDialog extends DialogFragment {

    /**
     * Set in onCreateDialog from the app config, so it stays false until the dialog has been
     * built.
     */
    private boolean rtl;

    /**
     * Static accessor for the private rtl flag; it returns false before onCreateDialog has run.
     */
    public static boolean isRtl(AbstractListDialog dialog) {
        return dialog.rtl;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * The tag "FRAGMENT_DIALOG" is also used by OkCancelDialog and IndeterminateProgressDialog.
	 * While any of them is showing in this manager, the call does nothing.
	 */
	public static final void showPickAudio(FragmentManager fManager, String title, Contract.Article article, boolean favorite) {
		if (fManager.findFragmentByTag("FRAGMENT_DIALOG") == null) {
			AbstractListDialog.AudioPickerDialog fragment = new AbstractListDialog.AudioPickerDialog();
			fragment.setTitle(title);
			fragment.setArticle(article);
			// Names are stored in the order of article.audios.getMedias(), which AudioPickerDialog
			// relies on to map a click position back to a Media.
			fragment.setMediaList(article.audios);
			fragment.setFavorite(favorite);
			fragment.show(fManager, "FRAGMENT_DIALOG");
		}
	}

	public static final void showPickVideo(FragmentManager fManager, String title, Contract.Article article, boolean favorite) {
		if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null) {
			AbstractListDialog.VideoPickerDialog fragment = new AbstractListDialog.VideoPickerDialog();
			fragment.setTitle(title);
			fragment.setArticle(article);
			fragment.setMediaList(article.videos);
			fragment.setFavorite(favorite);
			fragment.show(fManager, "FRAGMENT_DIALOG");
		}
	}

	/**
	 * No article or favorite flag here. The whole multimedia list is stored next to the names so
	 * the click handler can recover the picked item.
	 */
	public static final void showPickPhotogallery(FragmentManager fManager, String title, ArrayList<Contract.Multimedia> multimedias) {
		if(fManager.findFragmentByTag("FRAGMENT_DIALOG") == null) {
			AbstractListDialog.PhotogalleryPickerDialog fragment = new AbstractListDialog.PhotogalleryPickerDialog();
			fragment.setTitle(title);
			fragment.setMultimedias(multimedias);
			fragment.show(fManager, "FRAGMENT_DIALOG");
		}
	}

	/**
	 * Creates the arguments Bundle up front so the setters can write into getArguments() before
	 * show() is called.
	 */
	public AbstractListDialog() {
		this.setArguments(new Bundle());
	}

	public void setTitle(String title) {
        this.getArguments().putString("TITLE", title);
    }

    public void setItems(final ArrayList<String> items) {
        this.getArguments().putStringArrayList("NAMES", items);
    }

    protected void setArticle(Contract.Article article) {
        this.getArguments().putParcelable("ARTICLE", article);
    }

    /**
     * Keeps the list order: audios [A, B] give NAMES ["A", "B"], so position 1 means B.
     */
    protected void setMediaList(MediaList mediaList) {
        final ArrayList<String> items = new ArrayList<String>();
        for (Media media : mediaList.getMedias()) {
            items.add(media.title);
        }
        this.setItems(items);
    }

    protected void setMultimedias(final ArrayList<Contract.Multimedia> multimedias) {
        final ArrayList<String> items = new ArrayList<String>();
        for(Contract.Multimedia multimedia: multimedias) {
            items.add(multimedia.title);
        }
        this.setItems(items);
        // Stored with the names built from the same list, so index i in NAMES and in
        // MULTIMEDIA_LIST is the same item.
        this.getArguments().putParcelableArrayList("MULTIMEDIA_LIST", multimedias);
    }

    protected void setFavorite(boolean favorite) {
        this.getArguments().putBoolean("FAVORITE", favorite);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        this.rtl = AppUtil.getCfg(getActivity()).serviceRtl();

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // With a null root the inflated view has no parent, since it goes into the AlertDialog
        // through setView.
        final View content = inflater.inflate(this.rtl ? R.layout.f_list_dialog_rtl : R.layout.f_list_dialog, null);

        final String title = this.getArguments().getString("TITLE");
        TextView tvTitle = (TextView) content.findViewById(R.id.f_list_dialog_title);
        tvTitle.setText(title);

        final ListView list = (ListView) content.findViewById(R.id.f_list_dialog_list);
        list.setAdapter(new AbstractListAdapter(this));
        list.setOnItemClickListener(new AbstractListItemClickListener(this));

        final AlertDialog result = new AlertDialog.Builder(getActivity())
                .setView(content)
                .create();
        final Window window = result.getWindow();
        // Clears the window background so only the inflated layout's own background is drawn.
        window.setBackgroundDrawable(null);

        return result;
    }

    /**
     * The base dialog ignores the position; each nested picker overrides this.
     */
    public void onListItemClicked(int position) {
        // no-op by default, subclasses handle the picked item
    }


public static class PhotogalleryPickerDialog extends AbstractListDialog {

    @Override
    public void onListItemClicked(int position) {
        // Reads the list saved by setMultimedias; the clicked position indexes it directly because
        // the names were built from it in the same order.
        final ArrayList<Contract.Multimedia> multimedias = this.getArguments().getParcelableArrayList("MULTIMEDIA_LIST");
        final Contract.Multimedia multimedia = multimedias.get(position);

        MultimediaUtil.startPhotogallery(getActivity(), multimedia);
    }
}

public static class VideoPickerDialog extends AbstractListDialog {

    @Override
    public void onListItemClicked(int position) {
        // The video is looked up in article.videos at the clicked position, matching the order
        // setMediaList used for the names.
        final Contract.Article article = this.getArguments().getParcelable("ARTICLE");
        final Boolean favorite = this.getArguments().getBoolean("FAVORITE");
        if (article != null && favorite != null) {
            final Media media = article.videos.getMedias().get(position);
            MultimediaUtil.playVideo(getActivity(), getActivity().getSupportFragmentManager(), article, media, favorite);
        }
    }

}

public static class AudioPickerDialog extends AbstractListDialog {

    @Override
    public void onListItemClicked(int position) {
        // The audio is looked up in article.audios at the clicked position, matching the order
        // setMediaList used for the names.
        final Contract.Article article = this.getArguments().getParcelable("ARTICLE");
        final Boolean favorite = this.getArguments().getBoolean("FAVORITE");
        if (article != null && favorite != null) {
            final Media media = article.audios.getMedias().get(position);
            MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(), article, media, favorite);
        }
    }

}
}
