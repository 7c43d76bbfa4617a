/*
 * Lets the user choose what to upload and also accepts single items shared from other apps.
 * onCreate first checks for an ACTION_SEND intent and, by MIME type, forwards text, an image, a
 * video or audio to UploadFormActivity through startActivityForResult. It then picks one of eight
 * layouts by device size, orientation and script direction, and wires the three buttons to click
 * listeners that receive this activity. The static helpers let other classes reach the private
 * uploadPhoto and uploadAudio methods. The request codes are 11 for photo, 12 for video, 13 for
 * audio and 14 for text.
 */
package org.pritetix.ui.activity.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import gov.bbg.rfa.R;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.activity.CustomActionbarActivity;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.DisplayUtils;

import unnamed.PhotoVideoClickListener;
import unnamed.AudioClickListener;
import unnamed.TextClickListener;

public class UploadActivity
	extends CustomActionbarActivity
{
	private LinearLayout photoVideoButton; //User generated content uploading buttons: Photo and Video, Audio
	private LinearLayout audioButton; //User generated content uploading buttons: Photo and Video, Audio
	private LinearLayout textButton; //User generated content uploading button: Text
	private boolean rtl; //rtl Language
	private boolean portrait; //Orientation
	private boolean tablet; //Tablet

	public static void openTextUpload(UploadActivity activity)
	{
		// Null text leaves out the text extra, so the form opens without preset text. Request code
		// 14 is the same one used for shared text.
		activity.startActivityForResult(UploadFormActivity.INTENT_TEXT(activity, null), 14);
	}

	public static void uploadPhotoFrom(UploadActivity activity, Uri localUri)
	{
		activity.uploadPhoto(localUri);
	}

	public static void uploadAudioFrom(UploadActivity activity, Uri localUri)
	{
		activity.uploadAudio(localUri);
	}

	public static Intent INTENT(Context context)
	{
		Intent intent = new Intent(context, UploadActivity.class);
		return intent;
	}

	@Override
	protected boolean showAudioPlayer()
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Only ACTION_SEND with a type is handled here; any other launch just shows the buttons.
		// Even when a form is started, the code below still builds this screen's layout.
		if (Intent.ACTION_SEND.equals(action) && type != null)
		{
			if ("text/plain".equals(type)) {
				String text = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (text!=null)
				{
					Intent i = UploadFormActivity.INTENT_TEXT(this, text);
					startActivityForResult(i, 14);
				}
			} else if (type.startsWith("image/"))
			{
				// EXTRA_STREAM carries the shared content URI. A share without it starts nothing.
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri!=null)
				{
					uploadPhoto(uri);
				}
			} else if (type.startsWith("video/"))
			{
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri!=null)
				{
					if (uri != null) {
						// Shared videos go straight to the video form with request code 12.
						Intent i = UploadFormActivity.INTENT_VIDEO(this, uri);
						startActivityForResult(i, 12);
					} else {
						String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
						ContentResolver cr = getContentResolver();
						Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, proj[1] + " DESC");
						if (cur.moveToFirst()) {
							uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + cur.getInt(0));
						}
						cur.close();
						if (uri != null) {
							Intent i = UploadFormActivity.INTENT_VIDEO(this, uri);
							startActivityForResult(i, 12);
						}
					}
				}
			} else if (type.startsWith("audio/"))
			{
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri!=null)
				{
					uploadAudio(uri);
				}
			}
		}

		// These three flags choose the layout. The rtl value comes from the service configuration
		// returned by AppUtil.getCfg.
		rtl = AppUtil.getCfg(this).serviceRtl();
		portrait = DisplayUtils.isDisplayModePortrait(this);
		tablet = getResources().getBoolean(R.bool.is_tablet);

		// For example, a phone in landscape with an RTL service gets a_upload_horizontal_rtl.
		// Every variant must define the same view ids, because the lookups below do not depend on
		// which layout was chosen.
		if (tablet){
			if(portrait){
				setContentView(rtl ? R.layout.a_upload_vertical_tablet_rtl : R.layout.a_upload_vertical_tablet);
			}
			else{
				setContentView(rtl ? R.layout.a_upload_horizontal_tablet_rtl : R.layout.a_upload_horizontal_tablet);
			}
		}
		else{
			//views id not changed
			if(portrait){
				setContentView(rtl ? R.layout.a_upload_vertical_rtl : R.layout.a_upload_vertical);
			}
			else{
				setContentView(rtl ? R.layout.a_upload_horizontal_rtl : R.layout.a_upload_horizontal);
			}
		}

		photoVideoButton = (LinearLayout) findViewById(R.id.ugc_upload_photo_video);
		photoVideoButton.setOnClickListener(new PhotoVideoClickListener(this));

		FontableTextView tv = (FontableTextView) findViewById(R.id.a_upload_sendPhotoVideo);
		// Joins the localized photo and video labels with " / ".
		tv.setText(getResources().getString(R.string.lbl_photo) + " / " + getResources().getString(R.string.lbl_video));

		audioButton = (LinearLayout) findViewById(R.id.ugc_upload_audio);
		audioButton.setOnClickListener(new AudioClickListener(this));

		textButton = (LinearLayout) findViewById(R.id.ugc_upload_text);
		textButton.setOnClickListener(new TextClickListener(this));

		CustomActionbarActivity parent = this;
		// Sliding of the side menu is turned off on this screen before the action-bar title is
		// set.
		parent.getSlidingMenu().setSlidingEnabled(false);
		mActionBarTitle.setText(R.string.lbl_upload);
	}

	/**
	 * With a URI, this opens the form as multimedia. With null, it queries MediaStore for images
	 * sorted by DATE_TAKEN descending, takes the first row's _ID and appends it to the external
	 * images URI; for example, id 57 gives EXTERNAL_CONTENT_URI + "/57". It then opens the form as
	 * a photo. Both paths use request code 11, and if no image is found nothing is started.
	 */
	private void uploadPhoto(Uri uri)
	{
		if (uri != null)
		{
			Intent i = UploadFormActivity.INTENT_MULTIMEDIA(this, uri);
			startActivityForResult(i, 11);
		} else
		{
			String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
			ContentResolver cr = getContentResolver();
			Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, proj[1] + " DESC");
			if (cur.moveToFirst()){
				uri =  Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cur.getInt(0));
			}
			cur.close();
			if (uri != null)
			{
				Intent i = UploadFormActivity.INTENT_PHOTO(this, uri);
				startActivityForResult(i, 11);
			}
		}

	}

	/**
	 * Uses the same scheme for audio, but sorts by DATE_ADDED and opens the form as audio with
	 * request code 13 on both paths. latestUri starts as the null input, so an empty audio library
	 * starts nothing.
	 */
	private void uploadAudio(Uri uri)
	{
		if (uri != null)
		{
			Intent i = UploadFormActivity.INTENT_AUDIO(this, uri);
			startActivityForResult(i, 13);
		} else
		{
			String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATE_ADDED};
			ContentResolver cr = getContentResolver();
			Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, proj[1] + " DESC");
			Uri latestUri = uri;
			if (cur.moveToFirst()){
				latestUri =  Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + cur.getInt(0));
			}
			cur.close();
			if (latestUri != null)
			{
				Intent i = UploadFormActivity.INTENT_AUDIO(this, latestUri);
				startActivityForResult(i, 13);
			}
		}
	}
}
