package org.pritetix.ui.fragment.dialog;

import java.util.ArrayList;

import org.pritetix.provider.Contract$Multimedia;
import org.pritetix.util.MultimediaUtil;

/**
 * Opens the gallery that belongs to the picked row.
 */
public class AbstractListDialog$PhotogalleryPickerDialog extends AbstractListDialog {

    @Override
    public void onListItemClicked(int position) {
        final ArrayList<Contract$Multimedia> multimedias = this.getArguments().getParcelableArrayList("MULTIMEDIA_LIST");
        // Same order as the names, since setMultimedias stored both from one list.
        final Contract$Multimedia multimedia = multimedias.get(position);

        MultimediaUtil.startPhotogallery(getActivity(), multimedia);
    }
}
