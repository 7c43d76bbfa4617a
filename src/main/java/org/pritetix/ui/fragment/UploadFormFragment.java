/*
 * Collects one media item (image, video, audio recording or text note) together with a title,
 * description, name and contact, checks them, and hands them to an UploadTask once the user
 * confirms a dialog. Media arrives in two ways: from the host activity's intent, read in
 * onCreateView, or from camera, recorder and picker results in onActivityResult. Each way sets
 * mediaUri and contentType, shows a thumbnail or label, and refreshes fileSize, fileFound and
 * fileSizeOk. onUpload(View) checks those flags and the field lengths, then builds the task and
 * shows the dialog; the task is executed only from the onUpload() callback, and onCancel() or
 * onDestroy cancel it. Static accessors give helper classes access to private state, and
 * CountingOutputStream reports cumulative byte counts to a ProgressListener, which it can also use
 * to stop a transfer.
 */
package org.pritetix.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.IntentUtil;
import org.pritetix.ui.Toaster;
import org.pritetix.ui.activity.upload.AudioRecorderActivity;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.UploadDialog;
import org.pritetix.ui.fragment.dialog.OkCancelDialog.UploadDialog.UploadListener;
import org.pritetix.ui.fragment.dialog.ProgressDialog;
import org.pritetix.ui.fragment.dialog.ProgressDialog.CancelListner;
import org.pritetix.ui.fragment.dialog.UgcMediaSelectionDialog.UcgMediaSelDialogLitener;
import org.pritetix.ui.widget.ActivityFinishedOnClickListener;
import org.pritetix.ui.widget.FontableTextView;
import org.pritetix.util.PermissionHelper;
import org.pritetix.util.SystemUtils;
import org.pritetix.util.TrackingUtils;

import unnamed.MultimediaUploadClickListener;
import unnamed.NewMultimediaClickListener;
import unnamed.SendButtonClickListener;
import unnamed.UploadTask;
import java.io.FilterOutputStream;
import java.io.OutputStream;

import org.pritetix.ui.fragment.dialog.OkCancelDialog;
import org.pritetix.ui.fragment.dialog.UgcMediaSelectionDialog;
/**
 * Implements the callbacks of the upload confirmation dialog, the progress dialog and the media
 * selection dialog, so those dialogs report back to this fragment.
 */
public class UploadFormFragment extends Fragment implements OkCancelDialog.UploadDialog.UploadListener,
        ProgressDialog.CancelListner, UgcMediaSelectionDialog.UcgMediaSelDialogLitener {

    private static final String TAG = UploadFormFragment.class.getSimpleName();

    /**
     * Fragment tag that onActivityCreated uses to find a ProgressDialog that is still attached
     * after the activity is recreated.
     */
    private static final String BUNDLE_PROGRESS_DIALOG = "FRAGMENT_PROGRESS_DIALOG";
    /**
     * Intent extra keys for the media type. A non-zero value under the old key wins over the new
     * one. onActivityResult writes the literal "type" key, which is the same string, so a
     * recreated view picks up the type chosen last.
     */
    private static final String CONTENT_TYPE = "contentType";
    private static final String CONTENT_TYPE_OLD = "type";

    // Media type
    private int contentType;

    /**
     * Text inputs, read only when the upload button is pressed.
     */
    private EditText titleField;
    private EditText nameField;
    private EditText contactField;
    private EditText descriptionField;
    /**
     * Created in onUpload(View), executed in onUpload() and cancelled by onCancel() or onDestroy.
     * It is null while no upload is pending.
     */
    private UploadTask uploadTask = null;
    /**
     * Set through setProgressDialog or restored from the fragment manager; cleared in onDestroy.
     */
    private ProgressDialog progressDialog = null;
    private ImageView thumbnailView;
    private TextView audioPathView;
    private FontableTextView emptyLabel;
    /**
     * The selected media. It is a content Uri from the media store until resolveMediaPath replaces
     * it with a scheme-less Uri that wraps the absolute file path.
     */
    private Uri mediaUri;
    /**
     * Results of the last size check. Text notes set both flags to true without checking any file.
     */
    private long fileSize = 0L;
    private boolean fileSizeOk = false;
    private boolean fileFound = false;
    /**
     * Absolute path of the file the camera writes to. It is stored in shared preferences under
     * "path" and read back in onCreateView, so it is still known after the view is recreated.
     */
    private String filePath;
    private FontableTextView sizeLabel;
    /**
     * Name of the private file written by saveTextNote; the previous one is deleted on the next
     * save.
     */
    private String textFileName;
    private View uploadOptionView;
    private View newMediaView;

    // Static accessors for the helper classes
    public static int getContentType(UploadFormFragment fragment) {
        return fragment.contentType;
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Stores the dialog and returns it, so a caller can assign and use it in one expression.
     */
    public static ProgressDialog setProgressDialog(UploadFormFragment fragment, ProgressDialog dialog) {
        fragment.progressDialog = dialog;
        return dialog;
    }

    /**
     * Runs the same path as a granted permission with request code 1.
     */
    public static void launchAudioRecorder(UploadFormFragment fragment) {
        fragment.startAudioRecorder();
    }

    public static ProgressDialog getProgressDialog(UploadFormFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Returns null, so a caller can clear its own reference in the same expression that clears the
     * fragment's.
     */
    public static UploadTask clearUploadTask(UploadFormFragment fragment) {
        fragment.uploadTask = null;
        return null;
    }

    public static Uri getMediaUri(UploadFormFragment fragment) {
        return fragment.mediaUri;
    }

    public static String getTextFileName(UploadFormFragment fragment) {
        return fragment.textFileName;
    }

    public static String getFilePath(UploadFormFragment fragment) {
        return fragment.filePath;
    }

    /**
     * Creates new UploadFormFragment.
     *
     * @return new instance of UploadFormFragment
     */
    public static UploadFormFragment newInstance() {
        return new UploadFormFragment();
    }

    private void captureVideo() {
        Intent intent = IntentUtil.VIDEO_CAPTURE();
        // Request code 2 sends the result to the video branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    private void captureImage() {
        // Stays null if the temp file cannot be created; in that case the camera is not launched.
        File file = null;
        Intent intent = IntentUtil.IMAGE_CAPTURE();
        try {
            // Creates an empty file in the public DCIM folder. Its prefix is "IMG_", a
            // yyyyMMdd_HHmmss timestamp and "_"; createTempFile adds a unique part and the ".jpg"
            // suffix.
            file = File.createTempFile(
                    "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_",
                    ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            );
            filePath = file.getAbsolutePath();
            if (filePath != null) {
                // The preferences file is named by the package_name string resource and opened
                // with mode 0 (private).
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getString(R.string.package_name), 0);
                prefs.edit().putString("path", filePath).apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            // EXTRA_OUTPUT makes the camera write the full image to this file. The result then
            // usually carries no data Uri, which the else branch of case 1 in onActivityResult
            // handles.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Constructs a new instance.
     * Required empty public constructor.
     */
    public UploadFormFragment() {
        // Retaining the instance keeps fields such as uploadTask, mediaUri and filePath across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RTL or LTR layout is picked from the service configuration; both must define the
        // same view ids.
        View view = inflater.inflate(
                AppUtil.getCfg(getActivity()).serviceRtl() ? R.layout.f_upload_form_rtl : R.layout.f_upload_form,
                container,
                false);
        audioPathView = (TextView) view.findViewById(R.id.act_upload_form_audioPath);
        thumbnailView = (ImageView) view.findViewById(R.id.act_upload_form_image);
        titleField = (EditText) view.findViewById(R.id.act_upload_form_title);
        descriptionField = (EditText) view.findViewById(R.id.act_upload_form_description);
        nameField = (EditText) view.findViewById(R.id.act_upload_form_name);
        contactField = (EditText) view.findViewById(R.id.act_upload_form_contact);
        uploadOptionView = view.findViewById(R.id.multimedia_upload);
        newMediaView = view.findViewById(R.id.multimedia_new);
        emptyLabel = (FontableTextView) view.findViewById(R.id.lbl_empty);
        sizeLabel = (FontableTextView) view.findViewById(R.id.act_upload_form_size);

        // For example, with "contentType" set to 2 and "type" set to 3, contentType becomes 3.
        // With "type" missing, the value from "contentType" stays.
        contentType = getActivity().getIntent().getIntExtra(CONTENT_TYPE, 0);
        if (getActivity().getIntent().getIntExtra(CONTENT_TYPE_OLD, 0) != 0) {
            contentType = getActivity().getIntent().getIntExtra(CONTENT_TYPE_OLD, 0);
        }

        // Intents that carry only a data Uri get it copied into the "uri" extra, so the code below
        // reads media from one place.
        if (getActivity().getIntent().getStringExtra("uri") == null && getActivity().getIntent().getData() != null) {
            getActivity().getIntent().putExtra("uri", getActivity().getIntent().getDataString());
        }
        if (getActivity().getIntent().getStringExtra("uri") != null) {
            mediaUri = Uri.parse(getActivity().getIntent().getStringExtra("uri"));
            // The empty placeholder is hidden as soon as any media Uri is known.
            emptyLabel.setVisibility(View.GONE);
        }
        // Restores the camera path saved by captureImage, which the "NEW" branch below may
        // replace.
        filePath = getActivity()
                .getSharedPreferences(getActivity().getString(R.string.package_name), 0).getString("path", null);

        // The helper listeners receive this fragment and reach its state through the static
        // accessors above.
        uploadOptionView.setOnClickListener(new MultimediaUploadClickListener(this));
        newMediaView.setOnClickListener(new NewMultimediaClickListener(this));

        // Types 1 and 5 are images, 2 video, 3 audio and 4 a text note. Other values leave the
        // form without media and with both file flags false.
        switch (contentType) {
            case 1:
            case 5:
                // scenario CAPTURED by camera, we keep marks
                if (mediaUri.toString().startsWith("NEW")) {
                    // we remove marks NEW before passing the URL
                    mediaUri = Uri.parse(mediaUri.toString().replace("NEW", ""));
                    // A camera capture is stored as "NEW" followed by the file path. For example,
                    // "NEW/sdcard/DCIM/IMG_x.jpg" becomes "/sdcard/DCIM/IMG_x.jpg", which is used
                    // directly as the file path.
                    filePath = mediaUri.toString();
                    showCapturedPhotoThumbnail();
                    checkFileSize(filePath);
                    sizeLabel.setText(SystemUtils.formatFileSize(fileSize));
                } else { // scenario GALLERY
                    // Gallery items are media store Uris whose last segment is a numeric id.
                    showImageThumbnail(mediaUri);
                }
                break;
            case 2:
                showVideoThumbnail(mediaUri);
                break;
            case 3:
                showAudioPath(mediaUri);
                break;
            case 4:
                // A text note has no file, so the media area is hidden and both file flags are set
                // to true. The note is written to a file only at upload time.
                view.findViewById(R.id.multimedia_wrapper).setVisibility(View.GONE);
                String text = getActivity().getIntent().getStringExtra("text");
                if (!TextUtils.isEmpty(text)) {
                    descriptionField.setText(text);
                }
                fileFound = true;
                fileSizeOk = true;
                break;
        }

        boolean rtl = AppUtil.getCfg(getActivity()).serviceRtl();
        // Inflates a custom action bar with a centred title, a back button and a send button.
        RelativeLayout actionBar = (RelativeLayout) LayoutInflater
                .from(getActivity())
                .inflate(rtl ? R.layout.actionbar_title_centered_rtl : R.layout.actionbar_title_centered, null);

        FontableTextView title = (FontableTextView) actionBar.findViewById(R.id.title);
        ImageView back = (ImageView) actionBar.findViewById(R.id.back_button);
        FontableTextView btnSend = (FontableTextView) actionBar.findViewById(R.id.send_button);
        btnSend.setVisibility(View.VISIBLE);
        // The send button is the usual way to start the checks in onUpload(View).
        btnSend.setOnClickListener(new SendButtonClickListener(this));

        title.setText(R.string.lbl_upload);
        back.setOnClickListener(new ActivityFinishedOnClickListener(getActivity()));

        ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        // Passing only DISPLAY_SHOW_CUSTOM clears all other display options, so the default title
        // and home icon are hidden.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(actionBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return view;
    }

    private void startAudioRecorder() {
        // Stops any playback in progress before the recorder is launched.
        if (AppUtil.getPlaybackManager(getActivity()).getNowPlaying() != null) {
            AppUtil.getPlaybackManager(getActivity()).stop();
        }
        // Request code 3 sends the recording result to the audio branch of onActivityResult.
        startActivityForResult(AudioRecorderActivity.INTENT(getActivity()), 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[],  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // These are permission request codes, not the activity request codes: 1 resumes the audio
        // recorder, 2 photo capture and 3 video capture. If any permission is denied, only the
        // toast is shown and nothing is launched.
        if (PermissionHelper.checkAllGranted(grantResults)) {
            if (requestCode == 1) {
                startAudioRecorder();
            } else if (requestCode == 2) {
                captureImage();
            } else if (requestCode == 3) {
                captureVideo();
            }
        } else {
            Toaster.showText(getActivity(), R.string.msg_android_permitions_not_granted);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager manager = getFragmentManager();
        // Reattaches to a progress dialog fragment that outlived the previous activity instance;
        // it is null when none exists.
        progressDialog = (ProgressDialog) manager.findFragmentByTag(BUNDLE_PROGRESS_DIALOG);
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity request codes: 1 is a camera photo, 2 or 5 a video, 3 or 6 an audio recording,
        // and 4 a picker that returns an image or a video. A result other than RESULT_OK leaves
        // all state unchanged.
        switch (requestCode) {
            case 1: // image CAPTURED by camera, we keep marks
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        mediaUri = data.getData();
                        findLatestImage(resultCode);
                        contentType = 1;
                        // Writing the Uri and type back into the host intent lets onCreateView
                        // restore the same media when the view is rebuilt.
                        getActivity().getIntent().putExtra("uri", mediaUri.toString());
                        getActivity().getIntent().putExtra("type", contentType);
                        showImageThumbnail(mediaUri);
                        emptyLabel.setVisibility(View.GONE);
                    } else { // Camera image and file path
                        // No data Uri means the camera wrote into the file prepared by
                        // captureImage. The "NEW" prefix lets onCreateView recognise a capture and
                        // use the path as a file.
                        thumbnailView.setVisibility(View.VISIBLE);
                        contentType = 1;
                        getActivity().getIntent().putExtra("uri", "NEW" + filePath.toString());
                        getActivity().getIntent().putExtra("type", contentType);
                        showCapturedPhotoThumbnail();
                        checkFileSize(filePath);
                        sizeLabel.setText(SystemUtils.formatFileSize(fileSize));

                        // force mediascanner to update file
                        Intent mediascanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(filePath);
                        Uri contentUri = Uri.fromFile(f);
                        mediascanIntent.setData(contentUri);
                        // Asks the media scanner to index the new file so other apps can list it.
                        getActivity().sendBroadcast(mediascanIntent);
                        emptyLabel.setVisibility(View.GONE);
                    }
                }
                break;
            case 5:
            case 2: // CAPTURE MOVIE
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        // findLatestVideo queries the store only when the returned Uri is null.
                        mediaUri = data.getData();
                        findLatestVideo(resultCode);
                        contentType = 2;
                        getActivity().getIntent().putExtra("uri", mediaUri.toString());
                        getActivity().getIntent().putExtra("type", contentType);
                        showVideoThumbnail(mediaUri);
                        emptyLabel.setVisibility(View.GONE);
                    }
                }
                break;
            case 6:
            case 3: // AUDIO RECORD
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {

                        mediaUri = data.getData();
                        if (resultCode == Activity.RESULT_OK && mediaUri == null) {
                            // be sure, newest audio is picked
                            ContentResolver cr = getActivity().getContentResolver();
                            String[] projection = new String[] {
                                    MediaStore.Audio.Media._ID,
                                    MediaStore.Audio.Media.DATE_ADDED
                            };

                            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    projection, null, null, projection[1] + " DESC");

                            // An empty audio table leaves mediaUri null.
                            if (cursor.moveToFirst()) {
                                int id = cursor.getInt(0);
                                mediaUri = Uri.parse("content://media/external/audio/media/" + id);
                            }
                            cursor.close();
                        }

                        contentType = 3;
                        getActivity().getIntent().putExtra("uri", mediaUri.toString());
                        getActivity().getIntent().putExtra("type", contentType);
                        showAudioPath(mediaUri);
                        emptyLabel.setVisibility(View.GONE);

                        // A "note" extra from the recorder replaces the description text.
                        String note = data.getStringExtra("note");
                        if (note != null) {
                            descriptionField.setText(note);
                        }
                    }
                }
                break;
            case 4:
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        mediaUri = data.getData();

                        // The picked item is classified by its Uri prefix. Any other prefix
                        // updates mediaUri but keeps the previous contentType and shows no
                        // thumbnail.
                        if (mediaUri.toString().startsWith("content://media/external/images")) {
                            findLatestImage(resultCode);
                            contentType = 1;
                            getActivity().getIntent().putExtra("uri", mediaUri.toString());
                            getActivity().getIntent().putExtra("type", contentType);
                            showImageThumbnail(mediaUri);
                        } else if (mediaUri.toString().startsWith("content://media/external/video")) {
                            findLatestVideo(resultCode);
                            contentType = 2;
                            getActivity().getIntent().putExtra("uri", mediaUri.toString());
                            getActivity().getIntent().putExtra("type", contentType);
                            showVideoThumbnail(mediaUri);
                        }
                        emptyLabel.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    private void findLatestImage(int resultCode) {
        // Queries only when no Uri was returned. Sorting by DATE_TAKEN in descending order puts
        // the newest photo in the first row.
        if (resultCode == Activity.RESULT_OK && mediaUri == null) {
            // be sure, newest image is picked
            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_TAKEN
            };

            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, projection[1] + " DESC");

            // With no rows, mediaUri stays null.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                mediaUri = Uri.parse("content://media/external/images/media/" + id);
            }
            cursor.close();
        }
    }

    private void findLatestVideo(int resultCode) {
        // The same lookup as findLatestImage, using the video table and the video Uri prefix.
        if (resultCode == Activity.RESULT_OK && mediaUri == null) {
            // be sure, newest video is picked
            ContentResolver cr = getActivity().getContentResolver();
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_TAKEN
            };

            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, projection[1] + " DESC");

            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                mediaUri = Uri.parse("content://media/external/video/media/" + id);
            }
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a pending upload and drops the references, so a destroyed fragment keeps no task
        // or dialog.
        if (uploadTask != null) {
            uploadTask.cancel();
        }

        uploadTask = null;
        progressDialog = null;
    }

    /**
     * Button click callback.
     *
     * @param view upload button view
     */
    public void onUpload(View view) {
        String title = titleField.getText().toString();
        String description = descriptionField.getText().toString();
        String callerName = nameField.getText().toString();
        String callerContact = contactField.getText().toString();

        // Checks run in order and only the first failure is shown. For example, with a valid file
        // and the title "Hi" (2 characters), only the title-too-short toast appears. The
        // description needs at least 10 characters.
        if (!fileFound) {
            Toaster.showText(getActivity(), R.string.msg_upload_file_not_found);
        } else if (fileFound && !fileSizeOk) {
            Toaster.showText(getActivity(), R.string.msg_upload_file_to_big_200);
        } else if (title.length() < 5) {
            Toaster.showText(getActivity(), R.string.msg_upload_title_to_short);
        } else if (description.length() < 10) {
            Toaster.showText(getActivity(), R.string.msg_upload_description_to_short);
        } else if (contentType == 4 && !saveTextNote(descriptionField.getText().toString())) {
            // ignored. Error already pushed to user
        } else {
            // The task is configured here but not started. The contact is the name and contact
            // joined by one space, so "name" and "phone" become "name phone".
            uploadTask = new UploadTask(this);

            UploadTask.setTitle(uploadTask, title);
            UploadTask.setDescription(uploadTask, description);
            UploadTask.setContact(uploadTask, callerName + " " + callerContact);

            final String msgUploadLegalInfoTitle = getString(R.string.msg_upload_legal_info_title);
            final String msgUploadLegalInfo = getString(R.string.msg_upload_legal_info);
            final String lblOk = getString(R.string.lbl_ok);
            final String lblCancel = getString(R.string.lbl_cancel);

            // Nothing is sent yet; execution happens only in the onUpload() callback below.
            OkCancelDialog.UploadDialog.show(getFragmentManager(), msgUploadLegalInfoTitle, msgUploadLegalInfo, lblOk, lblCancel);
        }
    }

    @Override
    public void onUpload() {
        // TRACKING --- BEGIN
        Context context = getActivity();
        // Records one tracking event per media type. Type 5 and any other value are not tracked.
        switch (contentType) {
            case 1:
                TrackingUtils.uploadImage(context);
                break;
            case 2:
                TrackingUtils.uploadVideo(context);
                break;
            case 3:
                TrackingUtils.uploadAudio(context);
                break;
            case 4:
                TrackingUtils.uploadText(context);
                break;
            default:
                break;
        }
        // TRACKING --- END

        uploadTask.execute();
    }

    /**
     * Button click callback.
     *
     * @param view cancel button view
     */
    public void onCancel(View view) {
        // Finishes the host activity without touching uploadTask.
        getActivity().finish();
    }

    @Override
    public void onCancel() {
        // The activity is finished only when a task was pending; the reference is cleared in both
        // cases.
        if (uploadTask != null) {
            uploadTask.cancel();
            getActivity().finish();
        }

        uploadTask = null;
    }

    private void showImageThumbnail(Uri uri) {
        if (uri != null) {
            try {
                String segment = uri.getLastPathSegment();
                if (segment != null) {
                    Long id = Long.parseLong(segment);
                    ContentResolver resolver = getActivity().getContentResolver();
                    // MICRO_KIND asks for the small thumbnail. A null bitmap leaves the view as it
                    // was.
                    Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                            resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    if (bitmap != null) {
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setImageBitmap(bitmap);
                    }
                }
                if (mediaUri != null) {
                    // Replaces the content Uri with the file path, so checkMediaFileSize can read
                    // the file length.
                    resolveMediaPath();
                }
                checkMediaFileSize();
            } catch (Exception e) {
                Log.e(TAG, "Receiving photo thumbnail failed. Uri: " + uri, e);
            }
        }
        // The label shows the last computed fileSize even when the steps above failed.
        if (mediaUri != null) {
            sizeLabel.setText(SystemUtils.formatFileSize(fileSize));
        }
    }

    private void showCapturedPhotoThumbnail() {
        try {
            if (filePath != null) {
                // Decodes the full image file, then extractThumbnail scales and centre-crops it to
                // 150 by 150 pixels.
                Bitmap thumbnailImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 150, 150);
                if (thumbnailImage != null) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailView.setImageBitmap(thumbnailImage);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Receiving photo thumbnail failed. Uri: " + mediaUri, e);
        }
    }

    private void showVideoThumbnail(Uri uri) {
        if (uri != null) {
            try {
                // The same steps as showImageThumbnail, using the video thumbnail table.
                String segment = uri.getLastPathSegment();
                if (segment != null) {
                    Long id = Long.parseLong(segment);
                    ContentResolver resolver = getActivity().getContentResolver();
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                            resolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    if (bitmap != null) {
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setImageBitmap(bitmap);
                    }
                }
                if (mediaUri != null) {
                    resolveMediaPath();
                }
                checkMediaFileSize();
            } catch (Exception e) {
                Log.e(TAG, "Receiving video thumbnail failed. Uri: " + uri, e);
            }
        }
        if (mediaUri != null) {
            sizeLabel.setText(SystemUtils.formatFileSize(fileSize));
        }
    }

    /**
     * Audio shows only the last path segment as its label. A media store item is first resolved
     * to its file, as for photos and videos; a recording is already a file path.
     */
    private void showAudioPath(Uri uri) {
        if (uri != null) {
            if (mediaUri != null) {
                // Only media store Uris are resolved to a file path; a recorder file Uri is used
                // as it is.
                if (MediaStore.AUTHORITY.equals(mediaUri.getAuthority())) {
                    resolveMediaPath();
                }
                audioPathView.setVisibility(View.VISIBLE);
                audioPathView.setText(mediaUri.getLastPathSegment());
            }
            checkMediaFileSize();
            sizeLabel.setText(SystemUtils.formatFileSize(fileSize));
        }
    }

    private void checkFileSize(String filePath) {
        // File.length() returns 0 for a missing file, so a missing file and an empty file are both
        // reported as not found.
        fileSize = new File(filePath).length();
        // Both flags are reset to true first, so they describe only the latest file.
        fileSizeOk = true;
        fileFound = true;
        // The limit is 200 × 1024 × 1024 = 209,715,200 bytes. For example, a 250 MB file shows the
        // too-big toast and sets fileSizeOk to false.
        if (fileSize > 200 * 1024 * 1024) {
            Toaster.showText(getActivity(), R.string.msg_upload_file_to_big_200);
            fileSizeOk = false;
        }
        if (fileSize == 0) {
            Toaster.showText(getActivity(), R.string.msg_upload_file_not_found);
            fileFound = false;
        }
    }

    private void checkMediaFileSize() {
        // Reads the path part of mediaUri, which is a real file path only after resolveMediaPath
        // or for a file Uri.
        fileSize = new File(mediaUri.getPath()).length();
        fileSizeOk = true;
        fileFound = true;
        if (fileSize > 200 * 1024 * 1024) {
            Toaster.showText(getActivity(), R.string.msg_upload_file_to_big_200);
            fileSizeOk = false;
        }
        if (fileSize == 0) {
            Toaster.showText(getActivity(), R.string.msg_upload_file_not_found);
            fileFound = false;
        }
    }

    private void resolveMediaPath() {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle, which takes care of closing
        // it.
        Cursor cursor = getActivity().managedQuery(mediaUri, filePathColumn, null, null, null);
        // Throws if the DATA column is missing. The images DATA column name is used for every
        // media type.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        // The DATA value is an absolute path. Parsed as a Uri without a scheme, its getPath()
        // returns the same path.
        Uri filePathUri = Uri.parse(cursor.getString(columnIndex));
        if (filePathUri != null) {
            mediaUri = filePathUri;
        }
    }

    @Override
    public void onSelectionDialogVideoSelected() {
        // permission for video
        if (AppUtil.getCfg(getActivity()).deviceHasCamera()) {
            // If this returns false, capture is expected to resume from onRequestPermissionsResult
            // with the same code 3.
            if (PermissionHelper.checkForPermissions(this, 3)) {
                captureVideo();
            }
        } else {
            Toaster.showText(getActivity(), R.string.msg_device_feature_missing);
        }
    }

    @Override
    public void onSelectionDialogPhotoSelected() {
        if (AppUtil.getCfg(getActivity()).deviceHasCamera()) {
            // Same as the video case, with permission code 2 leading to captureImage.
            if (PermissionHelper.checkForPermissions(this, 2)) {
                captureImage();
            }
        } else {
            Toaster.showText(getActivity(), R.string.msg_device_feature_missing);
        }
    }

    private boolean saveTextNote(String text) {
        // delete old file
        if (textFileName != null) {
            // Deletes the previous note file, so repeated attempts leave only one file in private
            // storage.
            getActivity().deleteFile(textFileName);
            textFileName = null;
        }

        boolean fileOk = false;
        try {
            // The file name is the current time in milliseconds plus ".txt"; it is exposed through
            // getTextFileName.
            textFileName = System.currentTimeMillis() + ".txt";
            FileOutputStream fos = getActivity().openFileOutput(textFileName, Context.MODE_PRIVATE);
            // The writer uses the platform default charset.
            OutputStreamWriter out = new OutputStreamWriter(fos);
            out.write(text);
            out.flush();
            out.close();
            fileOk = true;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            Toaster.showText(getActivity(), R.string.msg_error_creating_file);
        }
        // A false result makes onUpload(View) stop, after the error toast has been shown here.
        return fileOk;
    }

/**
 * Output stream we can check for progress, and also cancel
 */
public static class CountingOutputStream extends FilterOutputStream {
  /**
   * Asked before every write whether to stop, and told the running total afterwards.
   */
  private final UploadFormFragment.ProgressListener progressListener;
  private long bytesWritten;

  public CountingOutputStream(OutputStream out, UploadFormFragment.ProgressListener progressListener) {
    super(out);
    this.progressListener = progressListener;
    this.bytesWritten = 0L;
  }

  /**
   * called for a large write
   */
  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    // When the upload is cancelled, the stream is closed and the bytes are not written or counted.
    if (progressListener.isCancelled()) {
      close();
    }
    else {
      this.out.write(buffer, offset, length);
      // The listener gets a cumulative total: writes of 4096 and 1000 bytes report 4096, then
      // 5096.
      bytesWritten += length;
      progressListener.transferred(bytesWritten);
    }
  }

  /**
   * called for a byte wise write
   */
  @Override
  public void write(int oneByte) throws IOException {
    if (progressListener.isCancelled()) {
      close();
    }
    else {
      this.out.write(oneByte);
      // Single-byte writes add one to the same running total.
      bytesWritten++;
      progressListener.transferred(bytesWritten);
    }
  }


}

/**
 * Methods for notifying listeners of the progress made, and if the upload has been cancelled
 */
public static interface ProgressListener {

  /** transferred some bytes */
  public void transferred(long num);

  /** has the upload been cancelled ? */
  public boolean isCancelled();

}
}
