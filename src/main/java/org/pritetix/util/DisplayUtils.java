/*
 * Display helpers: conversions between dp and pixels, screen size and orientation queries, a fade
 * animation, article font sizes built from user and service settings, and text drawn into bitmaps
 * for notifications and widget views. Both bitmap methods cut the text to a single line with
 * wrapWords when it has spaces or wrapChars when it has none. They then draw it on a Canvas and
 * keep the result in the shared static cache, which is emptied once it grows past 50 entries.
 */
package org.pritetix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.RemoteViews;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;

public class DisplayUtils
{
	/**
	 * Shared by both bitmap methods and keyed by the method, text and drawing settings.
	 */
	private static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Converts DP units to pixel units
	 * @param context
	 * @param dp
	 * @return resulting pixels
	 */
	public static int convertDpToPixels(Context context, int dp){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Scales by density. Example: density 2.0 and 10 dp give 20 px, truncated.
		float fpixels = metrics.density * dp;
		int pixels = (int) fpixels;
		return pixels;
	}
	
	/**
	 * Converts pixels to DP
	 * @param context
	 * @param pixels
	 * @return resulting DP
	 */
	public static int convertPixelsToDp(Context context, float pixels){
		// Divides by xdpi/160 rather than by density, so it is an exact inverse of
		// convertDpToPixels only when density equals xdpi/160. Example: xdpi 320 and 100 px give
		// 50 dp.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Uses the xdpi ratio, truncated toward zero.
		float dp = pixels / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return (int)dp;
	}

	public static int getDisplayWidth(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static boolean isDisplayModePortrait(Context context){
		int displayOrientation = context.getResources().getConfiguration().orientation;
		return displayOrientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Fades in over 2000 ms and starts fading out at 1000 ms for 1000 ms, so the two overlap in
	 * the second half. AnimationSet(false) lets each child keep its own interpolator.
	 */
	public static Animation getFadeOutFadeInAnimation()
	{
		float startValue   = 0f;
		float midValue     = 1.0f;
		float endValue     = 0f;
		int inDuration     = 2000;
		int outOffset      = 1000;
		int outDuration    = 1000;
		
		// Fade in/out animation
		Animation animFadeIn = new AlphaAnimation(startValue, midValue);
		animFadeIn.setInterpolator(new DecelerateInterpolator());
		animFadeIn.setDuration(inDuration);
		Animation animFadeOut = new AlphaAnimation(midValue, endValue);
		animFadeOut.setInterpolator(new AccelerateInterpolator());
		animFadeOut.setStartOffset(outOffset);
		animFadeOut.setDuration(outDuration);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(animFadeIn);
		animation.addAnimation(animFadeOut);
		return animation;
	}
	
	/**
	 * Maps user zoom levels 1 to 5 to a text dimension and throws for any other level. Example: a
	 * 20 px dimension with multiplier 10 becomes 20 × 1.10 = 22 px, and at density 2.0 the method
	 * returns 11 dp.
	 */
	public static int getFontSize(Context context)
	{
		Cfg cfg = AppUtil.getCfg(context);
		int zoomLevel = cfg.userArticleFontSize();
		int dimenId;
		
		switch (zoomLevel)
		{
			case 1: dimenId = R.dimen.text_micro; break;
			case 2: dimenId = R.dimen.text_small; break;
			case 3: dimenId = R.dimen.text_medium; break;
			case 4: dimenId = R.dimen.text_large; break;
			case 5: dimenId = R.dimen.text_xlarge; break;
			default: throw new IllegalArgumentException("Unsupported font level: " + zoomLevel);
		}
		
		float fontSize = context.getResources().getDimension(dimenId);
		fontSize *= (cfg.serviceFontSizeMultiplier() + 100) / 100.0f;
		
		// convert to DP units
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Divides by density to get dp.
		return (int)( fontSize / metrics.density );
	}
	
	/**
	 * Uses the same formula with the medium dimension and ignores the user's zoom level, so it
	 * cannot throw for a bad level.
	 */
	public static int getDefaultFontSize(Context context)
	{
		Cfg cfg = AppUtil.getCfg(context);		
		float fontSize = context.getResources().getDimension(R.dimen.text_medium);
		fontSize *= (cfg.serviceFontSizeMultiplier() + 100) / 100.0f;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int)( fontSize / metrics.density );
	}
	
	public static boolean hasNavigationBar(Context ctx)
	{
		// Below API 14 there is never a navigation bar. From 14 on, a device without a permanent
		// menu key is assumed to have one.
		if (Build.VERSION.SDK_INT < 14)
		{
			return false;
		}
		return !ViewConfiguration.get(ctx).hasPermanentMenuKey();
	}
	
	public static Bitmap getNotificationFontBitmap(String text, boolean isTitle, Context context){
		
		// The "n," prefix keeps these keys apart from getFontBitmap's "f," keys in the shared
		// cache.
		String cacheKey = "n," + isTitle + "," + text;
		Bitmap bitmap = bitmapCache.get(cacheKey);
		if (bitmap == null){
			Resources res = context.getResources();
	
			int maxTextWidth     = (int)res.getInteger(R.integer.font_bitmap_max_text_width);
			int textPixelSize    = res.getInteger(R.integer.font_bitmap_text_px_title);
			if (!isTitle){
				textPixelSize = (int)res.getInteger(R.integer.font_bitmap_text_px_description);
			}
	
			int maxTextLen       = (int)res.getInteger(R.integer.font_bitmap_max_chars_title);
			if (!isTitle){
				maxTextLen = (int)res.getInteger(R.integer.font_bitmap_max_chars_description);
			}
	
			// Keeps maxTextLen minus 3 characters plus an ellipsis, so the result has exactly
			// maxTextLen characters. For example, a limit of 10 on a 15-character text keeps 7
			// characters. RTL services put the ellipsis first, and the limit must be at least 3.
			if (text.length() > maxTextLen){
				if (!AppUtil.getCfg(context).serviceRtl()){
					text = text.substring(0, maxTextLen - 3) + "...";
				}
				else{
					text = "..." + text.substring(0, maxTextLen - 3);
				}
			}
	
			// encode text to bitmap
			TextPaint textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			if (AppUtil.getCfg(context).serviceUseCustomTypeface()){
				textPaint.setTypeface(Typeface.create(AppUtil.getCfg(context).serviceCustomTypeface(), Typeface.BOLD));
			}
	
			int textColorResource = isTitle ? R.style.NotificationTitle : R.style.NotificationText; 
			TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(textColorResource, new int[] { android.R.attr.textColor });
			// Opaque white is both the default and the value that triggers the fallback, so a
			// style whose color is pure white also ends up with R.color.white.
			int foregroundColor = styledAttrs.getColor(0, 0xFFFFFFFF);
			if (foregroundColor != 0xFFFFFFFF){
				textPaint.setColor(foregroundColor);
			}else{
				textPaint.setColor(context.getResources().getColor(R.color.white));
			}
	
			styledAttrs.recycle();
			
			textPaint.setTextSize(textPixelSize);
	
			String[] allWords = text.split(" ");
			String wrappedText = (allWords.length == 1) ? wrapChars(text, convertDpToPixels(context, maxTextWidth), textPixelSize, textPaint) : wrapWords(allWords, convertDpToPixels(context, maxTextWidth), textPixelSize, textPaint);
			float textWidth = Layout.getDesiredWidth(wrappedText, textPaint);
			int bitmapWidth = clampToPixels(textWidth);
			// The bitmap is exactly one text size tall, and the text baseline is drawn on its
			// bottom edge.
			bitmap = Bitmap.createBitmap(bitmapWidth, textPixelSize, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawText(wrappedText, 0, textPixelSize, textPaint);
			
			bitmapCache.put(cacheKey, bitmap);
			ArrayList<String> keys = new ArrayList<String>();
			// When the cache goes over 50 entries, every entry is removed, including the one just
			// added, though this caller still gets the bitmap. The keys are copied first because
			// removing entries while iterating keySet would throw ConcurrentModificationException.
			if (bitmapCache.size() > 50){
				for(String key : bitmapCache.keySet()){
					keys.add(key);
				}
				for(String key : keys){
					bitmapCache.remove(key);
				}
			}
		}
		return bitmap;
	}

	public static Bitmap getFontBitmap(int layoutType, RemoteViews views, String text, int textColor, boolean isTitle, Context context)
	{
		String cacheKey = "f," + layoutType + "," + textColor + "," + isTitle + "," + text;
		Bitmap bitmap = bitmapCache.get(cacheKey);
		if (bitmap == null){
			int maxTextWidth     = 300; // in DPs // minimum width supported (for dynamic layout)
			int textSize         = 16;  // in DPs
	
			// Layout 0 uses 370 dp width and 18 dp text. Other layouts use 16 dp text and 300 dp
			// width for titles or 400 dp for descriptions.
			if (layoutType == 0){ // for extra large layout
				maxTextWidth = 370;
				textSize = 18;
			}else{
				maxTextWidth = 300 + (isTitle ? 0 : 100); // in DPs
			}
	
			textSize = convertDpToPixels(context, textSize);
	
			// encode text to bitmap
			TextPaint textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			if (AppUtil.getCfg(context).serviceUseCustomTypeface()){
				textPaint.setTypeface(AppUtil.getCfg(context).serviceCustomTypeface());			
			}
			textPaint.setColor(textColor);
			textPaint.setTextSize(textSize);
	
			String[] allWords = text.split(" ");
			String wrappedText = (allWords.length == 1) ? wrapChars(text, convertDpToPixels(context, maxTextWidth), textSize, textPaint) : wrapWords(allWords, convertDpToPixels(context, maxTextWidth), textSize, textPaint);
			
			// The padding is one ninth of the pixel text size and is applied on both sides.
			// Example: 36 px text gives 4 px.
			int paddingLeft = textSize / 9;
	
			float margin = textPaint.measureText(wrappedText);
			
			float textWidth = Layout.getDesiredWidth(wrappedText, textPaint);
			int bitmapWidth = clampToPixels(textWidth + paddingLeft * 2);
			// The height is the text size divided by 0.6, so 36 px gives 60 px and leaves room
			// below the baseline at y = textSize.
			int bitmapHeight = (int)(textSize / 0.6);
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawText(wrappedText, paddingLeft, textSize, textPaint);
	
			bitmapCache.put(cacheKey, bitmap);
			
			ArrayList<String> keys = new ArrayList<String>();
			if (bitmapCache.size() > 50){
				for(String key : bitmapCache.keySet()){
					keys.add(key);
				}
				for(String key : keys){
					bitmapCache.remove(key);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Appends words, each followed by a space, until the width plus padding on both sides reaches
	 * maxWidth or the words run out. The do-while always takes the first word, even one that is
	 * too wide alone. Example: with words A, B, C and an overflow at "A B ", the text goes back to
	 * "A " and the result is "A...".
	 */
	private static String wrapWords(String[] allWords, int maxWidth, int textSize, TextPaint textPaint){
		String wrappedText = "";
		String prevText;
		int wordIdx =0;
		int linewidth = 0;
		int paddingLeft = textSize / 9;
		do{
			prevText = wrappedText;
			wrappedText += allWords[wordIdx++] + " ";
			linewidth = (int) textPaint.measureText(wrappedText) + paddingLeft * 2;
		}while(linewidth < maxWidth && wordIdx < allWords.length);
		
		// drop the word that did not fit
		if (linewidth > maxWidth && prevText.length() > 0){
			wrappedText = prevText;
			// Counts the dropped word as remaining, so the check below adds the ellipsis.
			wordIdx--;
		}
		
		// Replaces the trailing space with the ellipsis. When every word fits, the trailing space
		// stays.
		if (wordIdx < allWords.length)
			wrappedText = wrappedText.substring(0, wrappedText.length() - 1) + "...";
		
		return wrappedText;
	}

	/**
	 * Uses the same fitting loop one character at a time, and returns an empty string for null or
	 * empty text.
	 */
	private static String wrapChars(String text, int bitmapSize, int textSize, TextPaint textPaint) {
		if (text != null && (text != null && !text.isEmpty())){
			int charIdx = 0;
			String wrappedText = "";
			int paddingLeft = textSize / 9;
			int curLineWidth = 0;
			do{
				wrappedText += text.charAt(charIdx++);
				curLineWidth = (int) textPaint.measureText(wrappedText) + paddingLeft * 2;
			}while(curLineWidth < bitmapSize && charIdx < text.length());

			if (curLineWidth > bitmapSize){
				wrappedText = wrappedText.substring(0, wrappedText.length() - 1);
			}

			// When characters remain, one more is cut before the ellipsis, so an overflow loses
			// two characters in total.
			if (charIdx < text.length()){
				wrappedText = wrappedText.substring(0, wrappedText.length() - 1) + "...";
			}

			return wrappedText;
		}else{
			return "";
		}
	}

	/**
	 * Truncates toward zero, e.g. 12.9 gives 12, and any width below 1 becomes 1.
	 */
	private static int clampToPixels(float f){
		f = f < 1 ? 1 : f; // prevent bitmap ZERO length exception
		return (int) f;
	}

}
