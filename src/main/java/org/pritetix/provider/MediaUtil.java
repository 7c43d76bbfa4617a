/*
 * Builds sized image URLs from a base URL, either by putting a width token before the file
 * extension or, in suffix mode, by appending a fixed path segment chosen by width. init reads the
 * device type and memory state and sets the static widths, suffix paths and mode that the URL
 * builders read. Until init runs, suffix mode is off and the width path uses the defaults 200, 600
 * and 600. It also maps between null and the text "null".
 */
package org.pritetix.provider;

import android.content.Context;
import android.os.Build;

import gov.bbg.rfa.R;

import org.pritetix.util.SystemUtils;

/**
 * Helpers for building image URLs of different sizes.
 *
 */
public class MediaUtil {

    public static final String SEPARATOR_AUTHOR = ", ";
	public static final String SEPARATOR_ATTR = ";";
	public static final String SEPARATOR_RECORDS = "\n";

	/**
	 * Each width is both the number written into URLs and the key appendSizeSuffix matches on.
	 */
	private static int thumbnailWidth = 200;

	private static int detailWidth = 600;

	private static int maxWidth = 600;

	private static String thumbnailSuffix;
    private static String miniSuffix;
    private static String largeSuffix;

    private static boolean useSuffixes;

    public static final String NULL = "null";

    /**
     * value must not be null, because equals is called on it.
     */
    public static String resolveNull(String value) {
        return value.equals(NULL) ? null : value;
    }

    /**
     * Null, empty and whitespace-only input all become "null", so resolveNull(encodeNull("  "))
     * gives null; other text passes through untrimmed.
     */
    public static String encodeNull(String value) {
        return (value == null || value.trim().length() == 0) ? NULL : value;
    }

	/**
	 * For example "a.png" at 600 becomes "a_w600_s.png". A .jpgx URL does not end with .jpg, so it
	 * reaches its own branch. Other extensions return unchanged.
	 */
	private static String addWidthSuffix(String url, int width) {
		if(url.endsWith(".jpg")) {
			url = url.replace(".jpg", "_w" + width + "_s.jpg");
		} else if(url.endsWith(".png")) {
			url = url.replace(".png", "_w" + width + "_s.png");
		} else if(url.endsWith(".gif")) {
			url = url.replace(".gif", "_w" + width + "_s.gif");
		} else if(url.endsWith(".jpgx")) {
			url = url.replace(".jpgx", ".jpgx?w=" + width);
		}
		return url;
	}

    /**
     * Must run before suffix mode is used, since the suffix strings stay null until set here.
     */
    public static void init(Context context, boolean keepSuffixes) {
        // Get the image widths
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            miniSuffix = "/image_mini_tablet";
            largeSuffix = "/image_large_tablet";

            if (Build.VERSION.SDK_INT >= 11) {
                thumbnailWidth = 400;
                thumbnailSuffix = "/image_preview";
            } else {
                thumbnailWidth = 150;
                thumbnailSuffix = "/image_thumb_phone";
            }
        } else {
            thumbnailSuffix = "/image_thumb_phone";
            miniSuffix = "/image_mini_phone";
            largeSuffix = "/image_large_phone";
        }

        // Low memory overrides the tablet thumbnail width with 128 on every device type.
        if(SystemUtils.isLowMemory(context)) {
            detailWidth = 600;
            maxWidth = 1024;
            thumbnailWidth = 128;
        } else {
            detailWidth = 800;
            maxWidth = 1024;
        }

        useSuffixes = keepSuffixes;
    }

    /**
     * Compares width with the current fields in order, so when two widths are equal the earlier
     * branch wins; a width matching none leaves url unchanged.
     */
    private static String appendSizeSuffix(String url, int width){
        if(width == thumbnailWidth){
            url += thumbnailSuffix;
        } else if (width == detailWidth) {
            url += miniSuffix;
        } else if (width == maxWidth) {
            url += largeSuffix;
        }

        return url;
    }

	public static String thumbnailUrl(Context context, String url) {
        if (useSuffixes) {
            return appendSizeSuffix(url, thumbnailWidth);
        } else {
            // Thumbnails drop the "_s" marker and get the width without it
            String plainUrl = url.replaceAll("_s(?=\\.(?:jpg|png|gif|jpgx)$)", "");
            if(plainUrl.endsWith(".jpg")) {
                plainUrl = plainUrl.replace(".jpg", "_w" + thumbnailWidth + ".jpg");
            } else if(plainUrl.endsWith(".png")) {
                plainUrl = plainUrl.replace(".png", "_w" + thumbnailWidth + ".png");
            } else if(plainUrl.endsWith(".gif")) {
                plainUrl = plainUrl.replace(".gif", "_w" + thumbnailWidth + ".gif");
            } else if(plainUrl.endsWith(".jpgx")) {
                plainUrl = plainUrl.replace(".jpgx", ".jpgx?w=" + thumbnailWidth);
            }
            return plainUrl;
        }
	}

	public static String detailUrl(Context context, String url) {
        if (useSuffixes) {
            return appendSizeSuffix(url, detailWidth);
        } else {
            return addWidthSuffix(url, detailWidth);
        }
	}

	public static String maxUrl(Context context, String url) {
        if (useSuffixes) {
            return appendSizeSuffix(url, maxWidth);
        } else {
            return addWidthSuffix(url, maxWidth);
        }
	}

    /**
     * Tries maxWidth, then detailWidth, then thumbnailWidth; once one token becomes 2000, the
     * later checks no longer match. With detailWidth 800, "x_w800_s.jpg" becomes "x_w2000_s.jpg".
     */
    public static String topUrl(Context context, String url) {
        if(!SystemUtils.isLowMemory(context)) {
            url = replaceWidthWith2000(url, maxWidth);
            url = replaceWidthWith2000(url, detailWidth);
            url = replaceWidthWith2000(url, thumbnailWidth);
            return url;
        }

        return url;
    }

    /**
     * Covers both URL forms the builders produce, with and without _s, plus the .jpgx query.
     */
    private static String replaceWidthWith2000(String url, int width) {
        if(url.endsWith("_w" + width + "_s.jpg")) {
            url = url.replace("_w" + width + "_s.jpg", "_w2000_s.jpg");
        } else if(url.endsWith("_w" + width + "_s.png")) {
            url = url.replace("_w" + width + "_s.png", "_w2000_s.png");
        } else if(url.endsWith("_w" + width + "_s.gif")) {
            url = url.replace("_w" + width + "_s.gif", "_w2000_s.gif");
        } else if(url.endsWith("_w" + width + ".jpg")) {
            url = url.replace("_w" + width + ".jpg", "_w2000.jpg");
        } else if(url.endsWith("_w" + width + ".png")) {
            url = url.replace("_w" + width + ".png", "_w2000.png");
        } else if(url.endsWith("_w" + width + ".gif")) {
            url = url.replace("_w" + width + ".gif", "_w2000.gif");
        } else if(url.endsWith(".jpgx?w="+width)) {
            url = url.replace(".jpgx?w=" + width, ".jpgx?w=2000");
        }
        return url;
    }

}
