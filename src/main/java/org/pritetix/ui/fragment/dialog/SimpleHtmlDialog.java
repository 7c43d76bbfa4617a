/*
 * Displays one of three bundled HTML documents (about, privacy, terms) or a debug HTML file from
 * external storage, in a dialog with a single dismiss button. When
 * Cfg.isServiceHtmlArticleDisabled is true, the document is parsed with Html.fromHtml into a
 * scrolling TextView. Otherwise it is loaded into a WebView and the text view is hidden. Asset
 * names pass through localizeAssetName, which adds a lowercase service-code prefix when such an
 * asset exists. The WebView is configured with JavaScript and zoom disabled and a fixed text zoom.
 */
package org.pritetix.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.bbg.rfa.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.ZoomDisabledWebView;

import unnamed.DismissClickListener;
import unnamed.ExternalLinkWebViewClient;
import unnamed.HtmlTagHandler;

public class SimpleHtmlDialog extends DialogFragment {

	public static void show(FragmentManager fm, int type) {
			// Unlike the other dialogs, show() never checks for an existing fragment, so repeated
			// calls stack dialogs.
			SimpleHtmlDialog dialog = new SimpleHtmlDialog();
			Bundle bundle = new Bundle();
			bundle.putInt(ARG_TYPE, type);
			dialog.setArguments(bundle);
			dialog.show(fm, "FRAGMENT_DIALOG");
	}

	private static final String ARG_TYPE = "ARG_TYPE";
	public static final int TYPE_ABOUT = 1;
	public static final int TYPE_PRIVACY = 2;
	public static final int TYPE_TERMS = 3;
	public static final int TYPE_DEBUG = 4;
	/**
	 * Looked up in the app's external files directory by readDebugDocument.
	 */
	public static final String DEBUG_FILE_NAME = "legaldoc.html";

	public static final String HTML_ABOUT  = "about.html";
	public static final String HTML_PRIVACY  = "privacy.html";
	public static final String HTML_TERMS  = "terms.html";


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.f_simple_html_dialog, null);

		ZoomDisabledWebView wv = (ZoomDisabledWebView) view.findViewById(R.id.f_simple_html_webview);

		View scroll = view.findViewById(R.id.f_simple_html_dialog_scroll);
		TextView message = (TextView) view.findViewById(R.id.f_simple_html_dialog_message);
		message.setMovementMethod(LinkMovementMethod.getInstance());

		// The integer division runs before the multiply, so a 1000 px display gives 200 * 3.5 =
		// 700, and a 1004 px display also gives 700.
		int webHeight = (int)(getActivity().getWindowManager().getDefaultDisplay().getHeight()  / 5 * 3.5);

		LinearLayout.LayoutParams linearParams =
				  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, webHeight);

		// The WebView and the text view get the same height, so the dialog keeps its size
		// whichever view is shown.
		view.findViewById(R.id.f_simple_html_webview).setLayoutParams(linearParams);

		FrameLayout.LayoutParams params =
				  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, webHeight);

		view.findViewById(R.id.f_simple_html_dialog_message).setLayoutParams(params);

		((TextView) view.findViewById(R.id.f_simple_html_dialog_button_positive)).setOnClickListener(new DismissClickListener(this));

		// A type matching no case loads no content into either view.
		switch (getArguments().getInt(ARG_TYPE)) {
		case TYPE_ABOUT:


			boolean isDisabled = AppUtil.getCfg(getActivity()).isServiceHtmlArticleDisabled();
			if(isDisabled){
				scroll.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
				// Fallback path: the asset is parsed as HTML into styled text, and the links in it
				// work through the LinkMovementMethod set above.
				message.setText(loadHtml(HTML_ABOUT));
			}else{
				scroll.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				// The android_asset URL serves files packaged in the APK's assets folder.
				wv.loadUrl("file:///android_asset/" + localizeAssetName(HTML_ABOUT));
			}
			break;
		case TYPE_PRIVACY:


			 isDisabled = AppUtil.getCfg(getActivity()).isServiceHtmlArticleDisabled();
			if(isDisabled){
				scroll.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
				message.setText(loadHtml(HTML_PRIVACY));
			}else{
				scroll.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				wv.loadUrl("file:///android_asset/" + localizeAssetName(HTML_PRIVACY));
			}
			break;
		case TYPE_TERMS:


			 isDisabled = AppUtil.getCfg(getActivity()).isServiceHtmlArticleDisabled();
			if(isDisabled){
				scroll.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
				message.setText(loadHtml(HTML_TERMS));
			}else{
				scroll.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				wv.loadUrl("file:///android_asset/" + localizeAssetName(HTML_TERMS));
			}
			break;

		case TYPE_DEBUG:



			 isDisabled = AppUtil.getCfg(getActivity()).isServiceHtmlArticleDisabled();
			if(isDisabled){
				scroll.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
				// Here the debug file is set as a plain string, so its markup appears as raw text
				// rather than being parsed.
				message.setText(readDebugDocument());
			}else{
				scroll.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				// readDebugDocument returns an empty string when the file is missing or
				// unreadable, which gives a blank page.
				wv.loadData(readDebugDocument().toString(),"text/html", "UTF-8");
			}
			break;

		}

		wv.setHorizontalScrollBarEnabled(false);
		WebSettings settings = wv.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		// setTextZoom exists only from API 14. Older versions fall back to the coarser TextSize
		// setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Text is rendered at 145 percent of normal size.
			settings.setTextZoom(145);
		} else {
			settings.setTextSize(WebSettings.TextSize.LARGER);
		}

		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(false);
		settings.setLoadWithOverviewMode(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Link navigation in the WebView is handed to ExternalLinkWebViewClient.
		wv.setWebViewClient(new ExternalLinkWebViewClient(this));


		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		return dialog;
	}

	// Reads the debug document (legaldoc.html) from the app's external files directory.
	private CharSequence readDebugDocument() {
		String path = getActivity().getExternalFilesDir(null).getAbsolutePath();
		File file = new File(path, DEBUG_FILE_NAME);
		if(file.exists()){
			StringBuffer   contents = new StringBuffer();
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new FileReader(file));
				String text = null;
				// readLine drops line terminators, so lines are concatenated directly: "a" on one
				// line and "b" on the next become "ab".
				while ((text = reader.readLine()) != null) {
					contents.append(text);
				}

				reader.close();

				return contents.toString();
			} catch (Exception e) {


				e.printStackTrace();
			}
		}

		// Returned both when the file does not exist and when reading fails.
		return "";
	}


	/**
	 * Reads the localized asset and parses it with HtmlTagHandler. A FileNotFoundException retries
	 * with the unlocalized name, and any other IOException yields an empty string.
	 */
	private CharSequence loadHtml(String fileName) {


		CharSequence aboutHtml = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(localizeAssetName(fileName))));

			StringBuilder textBuilder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				textBuilder.append(temp);
			}

			reader.close();

			aboutHtml = Html.fromHtml(textBuilder.toString(), null, new HtmlTagHandler(this));
		} catch (FileNotFoundException e) {

			aboutHtml = loadHtmlFromAssets(fileName);

		} catch (IOException e) {
		}

		return aboutHtml;
	}

	/**
	 * Same as loadHtml, but opens the exact asset name given, with no localization and no further
	 * fallback.
	 */
	private CharSequence loadHtmlFromAssets(String fileName) {

		CharSequence aboutHtml = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(fileName)));

			StringBuilder textBuilder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				textBuilder.append(temp);
			}

			reader.close();

			aboutHtml = Html.fromHtml(textBuilder.toString(), null, new HtmlTagHandler(this));
		} catch (IOException e) {
		}

		return aboutHtml;
	}

	/**
	 * Example: a multi-service build with service code "FR" and "about.html" returns
	 * "fr_about.html" if that name is in the asset root, and "about.html" if not. Single-service
	 * builds, code "en" and listing failures all return the name unchanged.
	 */
	private String localizeAssetName(String assetName) {
		Cfg cfg = AppUtil.getCfg(getActivity());

		try {
			if (!cfg.applicationSingleService() && !cfg.serviceCode().equalsIgnoreCase("en")) {
				String localizedAssetName = cfg.serviceCode().toLowerCase() + "_" + assetName;
				String[] list = getResources().getAssets().list("");
				if (Arrays.asList(list).contains(localizedAssetName)) {
					return localizedAssetName;
				} else {
					return assetName;
				}
			} else {
				return assetName;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return assetName;
	}

}
