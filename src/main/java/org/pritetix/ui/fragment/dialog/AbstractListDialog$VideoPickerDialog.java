package org.pritetix.ui.fragment.dialog;

import org.pritetix.provider.Contract$Article;
import org.pritetix.provider.Media;
import org.pritetix.util.MultimediaUtil;

/**
 * Plays the picked video of the article stored in the arguments.
 */
public class AbstractListDialog$VideoPickerDialog extends AbstractListDialog {

    @Override
    public void onListItemClicked(int position) {
        final Contract$Article article = this.getArguments().getParcelable("ARTICLE");
        final Boolean favorite = this.getArguments().getBoolean("FAVORITE");
        if (article != null && favorite != null) {
            // The position matches article.videos order, because setMediaList built the names from
            // this same list.
            final Media media = article.videos.getMedias().get(position);
            MultimediaUtil.playVideo(getActivity(), getActivity().getSupportFragmentManager(), article, media, favorite);
        }
    }

}
