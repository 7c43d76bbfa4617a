package org.pritetix.ui.activity;

import android.os.Bundle;
import android.text.Html;

import gov.bbg.rfa.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.ui.widget.FontableTextView;

import unnamed.LegalDocsTagHandler;

/**
 * Displays informational legal documents such as about, privacy and terms of use.
 */

public class LegalDocsActivity extends CustomActionbarActivity {

	/**
	 * Key of the int extra that picks the document. Only the DOC_TYPE_* values below have a case;
	 * any other value matches none, so the title and text keep their layout defaults.
	 */
	public static final String EXTRA_LEGAL_DOCS_TYPE = "LEGAL_DOCS_TYPE";

	public static final int DOC_TYPE_ABOUT = 0x1;
	public static final int DOC_TYPE_PRIVACY = 0x2;
	public static final int DOC_TYPE_TERMS = 0x3;
	public static final int DOC_TYPE_DEBUG = 0x4;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about);

		Bundle extras = getIntent().getExtras();
		// Without extras docsType keeps its field default of 0, which matches no case below.
		if (extras != null) {
			docsType = extras.getInt(EXTRA_LEGAL_DOCS_TYPE);
		}

		FontableTextView textAbout = (FontableTextView) findViewById(R.id.text_about);

		switch (docsType) {

			case DOC_TYPE_ABOUT:
				mActionBarTitle.setText(R.string.lbl_about);
				textAbout.setText(loadAssetDoc("about.html"));
			break;

			case DOC_TYPE_PRIVACY:
				mActionBarTitle.setText(R.string.lbl_privacy);
				textAbout.setText(loadAssetDoc("privacy.html"));
			break;

			case DOC_TYPE_TERMS:
				mActionBarTitle.setText(R.string.lbl_terms_of_use);
				textAbout.setText(loadAssetDoc("terms.html"));
			break;

			case DOC_TYPE_DEBUG:
				mActionBarTitle.setText("DEBUG");
				textAbout.setText(loadExternalDoc());
			break;

		}
	}


	/**
	 * Reads legaldoc.html from the app's external files directory. Returns an empty string if the
	 * file does not exist or if reading or parsing throws.
	 */
	private CharSequence loadExternalDoc() {
		File dir = getExternalFilesDir(null);
		String path = dir.getAbsolutePath();
		File doc = new File(path, "legaldoc.html");
		if (doc.exists()) {
			StringBuffer sb = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(doc));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line terminators and nothing is put in their place, so the
					// last word of one line runs into the first word of the next unless the markup
					// separates them.
					sb.append(line);
				}
				reader.close();
				return Html.fromHtml(sb.toString(), null, new LegalDocsTagHandler(this));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}


	/**
	 * Load an asset, first checking if a language specific version of the asset exists.
	 * @param  docName	name of the (HTML) asset to load.
	 * @return	      	localized contents of the file, parsed from HTML, or empty string on failure.
	 */
	private CharSequence loadAssetDoc(String docName) {
		// Tries the localized asset name first. A missing asset falls back to the plain docName
		// through loadAsset; any other IOException gives an empty string.
		String localizedName = localizedAssetName(docName);
		CharSequence res = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(localizedName)));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			res = Html.fromHtml(sb.toString(), null, new LegalDocsTagHandler(this));
		}
		catch (FileNotFoundException e) {
			res = loadAsset(docName);
		}
		catch (IOException e) {
			res = "";
		}
		return res;
	}

	/**
	 * Given an asset name of e.g. "about.html", try to find a language specific version of the asset by
	 * checking the application config for language support and if so, checking if a file exists for that
	 * language in the "assets" subdirectory. If so, return the asset file name of the specific version,
	 * or the default one provided if not
	 * @param assetName
	 * @return   assetName or assetName prefixed by language e.g. "hi_about.html", if the file exists in "assets"
	 */
	private String localizedAssetName(String assetName) {
		Cfg cfg = AppUtil.getCfg(this);
		try {
			// Localization applies only to multi-service apps whose service code is not "en". For
			// example, service code "HI" with "about.html" gives "hi_about.html", used only if
			// that asset exists.
			if (!cfg.applicationSingleService() && !cfg.serviceCode().equalsIgnoreCase("en")) {
				String candidate = cfg.serviceCode().toLowerCase() + "_" + assetName;
				// list("") lists only the root of assets, so a localized file in a subdirectory is
				// never found.
				List<String> assetsList = Arrays.asList(getResources().getAssets().list(""));
				if (assetsList.contains(candidate)) {
					assetName = candidate;
				}
			}
		}
		catch (IOException e) {
			// If listing fails, the unlocalized name is returned.
			e.printStackTrace();
		}
		return assetName;
	}

	/**
	 * Loads docName without localization. Any IOException, including a missing asset, yields an
	 * empty string.
	 */
	private CharSequence loadAsset(String docName) {
		CharSequence res = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(docName)));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			res = Html.fromHtml(sb.toString(), null, new LegalDocsTagHandler(this));
		}
		catch (IOException e) {
			res = "";
		}
		return res;
	}

	private int docsType;
}
