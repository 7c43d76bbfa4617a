/*
 * Builds one complete HTML page string for showing an article's body in a web view. Both public
 * entry points pass their inputs to buildHtml. buildHtml writes a head whose style block is sized
 * from the screen size, density and configuration, then the article content with its size
 * attributes rewritten. When YouTube playback is routed to the app, it then swaps each YouTube
 * iframe for a placeholder div driven by a generated IFrame Player API script. The static plone
 * flag is reloaded from configuration at the start of every build and read later in that same
 * build.
 */
package org.pritetix.util;

import android.content.Context;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pritetix.app.AppUtil;
import org.pritetix.app.Cfg;
import org.pritetix.provider.Contract.Article;
import org.pritetix.provider.Contract.Story;

import org.pritetix.provider.Contract;
public class HtmlUtil {

    public static final String HTML_MIME_TYPE = "text/html";
    public static final String HTML_ENCODING = "UTF-8";
    /**
     * Shared by every call; buildHtml assigns it from configuration before it is used to rewrite
     * inline styles.
     */
    private static boolean plone;
    private static boolean enabled = true;

    /**
     * Produces exactly what toHtml produces; stories and df are not passed to buildHtml, so they
     * have no effect on the page.
     */
    public static String toFavoriteHtml(Context context, Contract.Article article, List<Contract.Story> stories, String css,
                                    DateFormat df, float density, int width, int height,
                                    String rtlFontPath, boolean hdpi, boolean hasSceneItem, boolean isTablet, boolean rtl) {
        return buildHtml(context,article,css,density,width,height,rtlFontPath,hdpi,hasSceneItem,isTablet,rtl);
    }
    public static String toHtml(Context context, Contract.Article article, List<Contract.Story> stories, String css,
                                    DateFormat df, float density, int width, int height,
                                    String rtlFontPath, boolean hdpi, boolean hasSceneItem, boolean isTablet, boolean rtl){
        return buildHtml(context,article,css,density,width,height,rtlFontPath,hdpi,hasSceneItem,isTablet,rtl);
    }
    /**
     * article and article.content must be non-null, because content is searched and rewritten
     * directly. Sizes use integer math before dividing by density. For example, 1080x1920 pixels,
     * not hdpi, density 3 gives min 1080, then 1080*75/100 = 810, then 810/3 = 270px for
     * imageWidth and ytWidth, and ytHeight = 270/40.0*30 = 202 after truncation.
     */
    private static String buildHtml(Context context, Contract.Article article, String css, float density, int width, int height, String rtlFontPath, boolean hdpi, boolean hasSceneItem, boolean isTablet, boolean rtl){
        StringBuilder content = new StringBuilder();
        boolean showYoutube = false;
        // This flag controls two things: loading the iframe_api script in the head and, later, the
        // player substitution.
        if (article.content.contains("youtube.com") && AppUtil.getCfg(context).userUseYoutubeApp()) {
            showYoutube = true;
        }
        plone = AppUtil.getCfg(context).isPlone();
        int hpm = hdpi ? 82 : 75;
        // Clamping below 1 stops the divisions from turning raw pixel widths into larger CSS sizes
        // on low-density screens.
        if (density < 1) {
            density = 1;
        }
        // A Locale.US formatter keeps a '.' decimal separator in the CSS whatever the device
        // locale is. With "#.##", a multiplier of 150 becomes "1.5" and 125 becomes "1.25".
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("#.##");
        int imageWidth = (int) (Math.min(width, height) * hpm / 100 / density);
        int ssize = AppUtil.getCfg(context).serviceFontLinespacingMultiplier();
        double ssizef = ssize / 100.0;
        String lineSize = df.format(ssizef);
        int ytWidth = (int)(hpm * Math.min(width, height) / 100 / density);
        int ytHeight = (int)(ytWidth / 40.0 * 30);

        SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT);
        content.append("<!DOCTYPE html>\n");

        if (rtl){
            content.append("<html><head dir=\"rtl\"><meta charset=\"utf-8\"><title></title>\n");
        }else {
            content.append("<html><head><meta charset=\"utf-8\"><title></title>\n");
        }
        if (showYoutube) {
            content.append("<script src=\"https://www.youtube.com/iframe_api\"></script>");
        }
        content.append("<style type=\"text/css\">\n");
        if (css == null) {
            content.append("");
        } else {
            content.append(css);
        }
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Without a scene item, margins are 10px on each side, and RTL uses a 20px right margin
        // with right alignment. With a scene item, a tablet gets 30px (hdpi) or 60px, and a phone
        // gets 30px.
        if (!hasSceneItem){
            if (rtl){
                content.append("body {text-align: right; margin-left: 10px; margin-right: 20px; }\n");
            }else {
                content.append("body {margin-left: 10px; margin-right: 10px; }\n");
            }
        } else {
            if (isTablet) {
                if (hdpi)
                    content.append("body {margin-left: 30px; margin-right: 30px;}\n");
                else
                    content.append("body {margin-left: 60px; margin-right: 60px;}\n");
            }
            else {
                if (hasSceneItem) {
                    content.append("body {margin-left: 30px; margin-right: 30px; }\n");
                }
            }
        }
        content.append("img {max-width:").append(imageWidth).append("px;display: block; width: 100%; height: auto}\n");
        // At the default multiplier of 100 no line-height rule is written, so the stylesheet's own
        // value applies.
        if (ssize != 100) {
            content.append("p {line-height: " + lineSize + ";}\n");
        }
        content.append(".YouTube {width:" + ytWidth + "px; height:" + ytHeight + "px;}\n");

        // article.rtl alone decides the direction. A non-null rtlFontPath is installed as
        // customFont in both the RTL and the non-RTL case.
        if (article.rtl && rtlFontPath != null) {
            content.append("@font-face {font-family: customFont; src: url("+ rtlFontPath +");}\n");
            content.append("body {direction: rtl; font-family: customFont;}\n");
        }else if(article.rtl){
            content.append("body {direction: rtl;}\n");
        }else if (rtlFontPath != null) {
            content.append("@font-face {font-family: customFont; src: url("+ rtlFontPath +");}\n");
            content.append("body {font-family: customFont;}\n");
        }
        // The icon and divider classes take their grey from the app color resource, converted with
        // toCssColor.
        content.append("@font-face {font-family: fontAwesome; src: url("+ Cfg.typefacePathFromName("fontawesome.ttf") +");}\n");
        content.append(".icon {font-family: fontAwesome; horizontal-align:middle; font-size: 25px; color: "+ toCssColor(context.getResources().getColor(R.color.grey)) +"; text-align: center; padding: 5px; width: 20px; height: 20px; text-align:center !important;}\n");
        content.append(".divider {border-right: 1px solid "+ toCssColor(context.getResources().getColor(R.color.grey)) +"; }\n");
        content.append("\n</style>\n" + "</head>\n" + "<body>\n<div>");

        content.append("\n<div style=\"overflow: auto;\">");
        if (rtl){
            content.append("<div class=\"content\" dir=\"rtl\">");
        }else {
            content.append("<div class=\"content\">");
        }
        String html = article.content.replaceAll("width=\".*?\"", "width=\"100%\"").replaceAll("height=\".*?\"", "height=\"auto\"");
        content.append((plone ? html.replaceAll("width:.*?;", "width:100%; max-width:" + ytWidth + "px;").replaceAll("height:.*?;", "height:100%; max-height:" + ytHeight + "px;") : html).replaceAll("\"[a-z,A-Z,:]*?//www.youtube", "\"https://www.youtube"));


        content.append("</div>\n"); //add content

        content.append("</div>\n"); //add container

        content.append("<script type=\"text/javascript\">\nwindow.name = 'unique_random_value_434839_for_security';\n</script>\n");

        String returnValue = content.toString();

        StringBuilder outputbuilder;
        ArrayList<String> IDList = new ArrayList<String>();

        // Substitution also needs the YouTube app to be installed; otherwise the iframes stay as
        // they are.
        if (showYoutube
                && PackageUtils.isPackageInstalled("com.google.android.youtube", context)) {
            Pattern videoPattern = Pattern
                    .compile("<iframe.*?src=\\\".+?youtube\\.com/(?:[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]\\?v=|embed/)([a-zA-Z0-9_\\-]+).*?\\\">.*?<\\/iframe>");
            Matcher matcher = videoPattern.matcher(returnValue);
            int counter = 1;
            while (matcher.find()) {
                IDList.add(matcher.group(1));
                returnValue = matcher
                        .replaceFirst("<div id=\"player" + counter + "\"></div>");
                counter++;
                matcher = videoPattern.matcher(returnValue);
            }

            // onYouTubeIframeAPIReady is the callback that the head's iframe_api script invokes.
            // It builds one YT.Player per placeholder, sized ytWidth by ytHeight. Each player's
            // state handler mutes it. On PLAYING, it stops the video and passes the video id to
            // YTIntent.startYouTube, which the page expects the hosting web view to expose.
            if (IDList.size() > 0) {
                outputbuilder = new StringBuilder(returnValue);
                outputbuilder.append("<script>\n");
                for (int i = 1; i <= IDList.size(); i++)
                    outputbuilder.append("var player" + i + ";\n");

                outputbuilder
                        .append("function onYouTubeIframeAPIReady() {\n");
                for (int i = 1; i <= IDList.size(); i++) {
                    outputbuilder.append("player" + i
                            + " = new YT.Player('player" + i + "', {\nheight: '"
                            + ytHeight + "', \nwidth: '"
                            + ytWidth + "', \nvideoId: '"
                            + IDList.get(i - 1).toString()
                            + "', \nevents: {\n 'onReady': onPlayer" + i
                            + "Ready,\n 'onStateChange': onPlayer" + i
                            + "StateChange\n}\n});\n");
                }

                outputbuilder.append("}\n\n");
                for (int i = 1; i <= IDList.size(); i++) {
                    outputbuilder.append(" function onPlayer" + i
                            + "Ready(event) {\n }\n\n function onPlayer" + i
                            + "StateChange(event) {\n player" + i
                            + ".mute();\n if (event.data == YT.PlayerState.PLAYING) {\n player"
                            + i + ".stopVideo();\n YTIntent.startYouTube("
                            + "player" + i + ".getVideoData().video_id);\n }\n }\n");
                }
                outputbuilder.append(" </script>\n");

                returnValue = outputbuilder.toString();
            }
        }

        // The closing tags are appended last so the generated player script stays inside the body.
        returnValue += "</body>\n</html>";

        return returnValue;
    }

    /**
     * Drops the first two hex digits, which are the alpha byte. For example, 0xFF9E9E9E becomes
     * "ff9e9e9e" and then "#9e9e9e". This relies on an alpha of at least 0x10, so that toHexString
     * yields eight digits.
     */
    private static String toCssColor(int color) {
        return "#" + Integer.toHexString(color).substring(2);
    }


}
