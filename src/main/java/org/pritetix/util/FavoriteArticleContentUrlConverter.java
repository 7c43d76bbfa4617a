/*
 * Prepares article HTML for favorites by replacing the src URL of each anchor-wrapped inner image
 * with the local file name that FileManager derives from it. For each image, a download request
 * through ImageLoader is posted to the main looper, so convert returns without waiting for it. The
 * loader is created on the first call and reused after that.
 */
package org.pritetix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import gov.bbg.rfa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pritetix.app.AppUtil;
import org.pritetix.app.FileManager;
import org.pritetix.io.ImageLoader;

public class FavoriteArticleContentUrlConverter {
	private static final String logTag = FavoriteArticleContentUrlConverter.class.getSimpleName();

	private Pattern imagePattern;
	private Context context;
	private ImageLoader imageLoader;

	private FavoriteArticleContentUrlConverter() {
		imagePattern = Pattern.compile("(<a.*?inner_img.*?>)(<img.*?(src\\s*=\\s*\"(.*?)\".*?>))(</a>)");
	}

	public FavoriteArticleContentUrlConverter(Context context) {
		this();
		this.context = context;
	}

	public String convert(String contentHtml) {
		if (this.imageLoader == null) {
			this.imageLoader = new ImageLoader(AppUtil.getApp(context),
					R.drawable.ic_image_loading);
		}
		
		Matcher m = imagePattern.matcher(contentHtml);

		while (m.find()) {
			String url = m.group(4);
			String fileName = FileManager.fileNameFromUrl(url);

			new Handler(Looper.getMainLooper()).post(new Runnable(){
				@Override
				public void run() {
					imageLoader.loadGalleryImage(new ImageView(context), url, fileName, null, false);
				}
				
			});


			// Replaces every occurrence of the URL text, not only this src. The matcher keeps
			// scanning the original string it was created on, so the replacements do not shift
			// later matches.
			contentHtml = contentHtml.replace(url, fileName);
		}
		return contentHtml;
	}
}
