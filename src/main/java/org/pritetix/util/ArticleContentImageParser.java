/*
 * Scans article HTML for images wrapped in an anchor marked inner_img, and turns each match into
 * two Media entries: a large one from the anchor target and a medium one from the img src. Both
 * lists grow together, so index i in each refers to the same image, and both entries share the
 * title read from the img alt text. parse returns null when no image matches, otherwise an array
 * with the large list first.
 */
package org.pritetix.util;

import java.util.Scanner;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.pritetix.app.FileManager;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;

public class ArticleContentImageParser
{
	private static final String logTag = ArticleContentImageParser.class.getSimpleName();

	/**
	 * Group 2 is the text after 'inner_img:' up to the closing quote, group 4 is the whole img tag
	 * and group 6 is the src value inside double quotes.
	 */
	private Pattern imagePattern = Pattern.compile("(<a.*?'inner_img:)(.*?)('>)(<img.*?(src\\s*=\\s*\"(.*?)\")/>)(</a>)");
	
	public MediaList[] parse(String html) 
	{
		MediaList[] res = null;
		MediaList large  = new MediaList();
		MediaList medium = new MediaList();
		
		Scanner scanner = new Scanner(html);
		while(scanner.findWithinHorizon(imagePattern, 0) != null) 
		{
			MatchResult mr = scanner.match();
			Media mediaLarge  = new Media();
			
			mediaLarge.url  = mr.group(2);
			mediaLarge.file = FileManager.fileNameFromUrl(mediaLarge.url);
			
			// title is taken from the alt attribute of the img tag, if present and non-empty
			mediaLarge.title = null; // default
			String imgTag = mr.group(4);
				
			int startIdx = imgTag.indexOf("alt=");
			if (startIdx >= 0) {
				startIdx = imgTag.indexOf('"', startIdx); // first quotation mark (before alt value)
				if (startIdx >= 0) {
					int endIdx = imgTag.indexOf('"', startIdx + 1); // second quotation mark (after alt value)
					if (endIdx >= 0) {
						String mediaLarge_title = imgTag.substring(startIdx + 1, endIdx).trim();
						if (mediaLarge_title.length() > 0) {
							mediaLarge.title = mediaLarge_title;
						}
					}
				}
			}

			Media mediaMedium = new Media();
			mediaMedium.url   = mr.group(6);
			mediaMedium.file  = FileManager.fileNameFromUrl(mediaMedium.url);
			mediaMedium.title = mediaLarge.title;
			
			Media[] imgResp = new Media[] { mediaLarge, mediaMedium };
			
			large.getMedias().add(imgResp[0]);
			medium.getMedias().add(imgResp[1]);
		}
		scanner.close();
		
		if (large.size() != 0){
			res = new MediaList[]{large, medium};
		}
		
		return res;
	}
}
