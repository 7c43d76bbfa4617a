/*
 * Shows a single audio clip taken from the arguments, choosing a right-to-left or left-to-right
 * layout from the clip's own rtl flag and handing the view and clip to ClipBinding. A click on the
 * play control starts playback. A click on the star toggles the clip's starred state, writes the
 * change through the content resolver and pushes the new state back to the binding. In favorite
 * mode a star change updates the stored favorite row. Otherwise starring inserts the row, fires
 * tracking and downloads the files, while unstarring deletes the row.
 */
package org.pritetix.ui.fragment.audio;

import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.provider.ClipOperations;
import org.pritetix.provider.Contract.Clip;
import org.pritetix.util.MultimediaUtil;
import org.pritetix.util.TrackingUtils;

import unnamed.ClipBinding;

import org.pritetix.provider.Contract;
/**
 * Fragment displaying one audio clip.
 */
public class ClipFragment extends Fragment implements View.OnClickListener {

	private ClipBinding clipBinding;
	/**
	 * True when built by newInstanceFavorite; it decides whether star clicks update the favorite
	 * row or insert and delete it.
	 */
	private boolean favorite;
	private String serviceCode;

	/**
	 * The clip travels as a Parcelable in the arguments, so it survives fragment recreation along
	 * with the favorite flag.
	 */
	public static ClipFragment newInstance(Contract.Clip clip) {
		ClipFragment clipFragment = new ClipFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("clip", clip);
		arguments.putBoolean("favorite", false);
		clipFragment.setArguments(arguments);
		return clipFragment;
	}

	public static ClipFragment newInstanceFavorite(Contract.Clip clip) {
		ClipFragment clipFragment = new ClipFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("clip", clip);
		arguments.putBoolean("favorite", true);
		clipFragment.setArguments(arguments);
		return clipFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		favorite = getArguments().getBoolean("favorite");
		// Service code that scopes each favorite insert, update and delete made on star clicks.
		serviceCode = AppUtil.getCfg(getActivity()).serviceCode();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Contract.Clip clip = (Contract.Clip) getArguments().getParcelable("clip");
		// The layout direction follows the clip's rtl flag; a null flag would throw on unboxing
		// here.
		View view = inflater.inflate(clip.rtl.booleanValue() ? R.layout.f_clip_rtl : R.layout.f_clip, container, false);
		// Kept in a field because star clicks read and toggle the clip held by the binding rather
		// than re-reading the arguments.
		clipBinding = new ClipBinding(this, view, clip);

		return view;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.f_clip_play:

				MultimediaUtil.playAudio(getActivity(), getActivity().getSupportFragmentManager(),
						(Contract.Clip) getArguments().getParcelable("clip"), favorite);

				break;

			case R.id.f_clip_star:

				Contract.Clip clip = clipBinding.clip;

				// toggle
				clip.starred = !clip.starred;

				ContentResolver contentResolver = getActivity().getContentResolver();
				if (favorite)
					ClipOperations.updateFavoriteClip(contentResolver, serviceCode, clip.clipId, clip.starred);
				else if (clip.starred) {

					// fire tracking event
					TrackingUtils.clipStarred(getActivity(), clip.clipId, clip.title);

					// also keep separate list in database
					ClipOperations.insertFavoriteClip(contentResolver, serviceCode, clip.clipId);

					// download the clip's files
					AppUtil.getDownloadManager(getActivity()).downloadFiles(clip, getActivity(), true);

				} else {
					ClipOperations.deleteFavoriteClip(contentResolver, serviceCode, clip.clipId);
				}

				// Runs after the database write and passes the already toggled value, so the icon
				// matches what was stored.
				clipBinding.setStarred(clip.starred);

				break;
			default:
				break;
		}
	}
}
