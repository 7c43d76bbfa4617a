/*
 * Builds Contract.Clip objects from program items, each with a start and an end time. startElement
 * creates a clip at the program start tag and keeps the title and description text. endElement
 * emits the clip only if it survived parsing and has a title, then clears all three fields for the
 * next program.
 */
package org.pritetix.io.feed;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.pritetix.app.FileManager;
import org.pritetix.common.Stoppable;
import org.pritetix.provider.Contract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse clips from feed
 * 
 */
public class ClipHandler extends FeedHandler {
    
    // current parsed clip
    private Contract.Clip clip;
    
    // temporary clip title
    private String title;
    
    // temporary clip description
    private String description;
    
    // list of parsed clips
    private List<Contract.Clip> clips = new ArrayList<>();
    
    // date format for parsing clip publication date
    private DateFormat dateFormat;
    
    /**
     * Create handler for clips
     * 
     * @param serviceCode
     *            service
     * @param dateFormat
     *            date format for parsing date
     */
    public ClipHandler(Stoppable stoppable, String serviceCode, boolean isLanguageRtl, DateFormat dateFormat) {
        super(stoppable, serviceCode, isLanguageRtl);
        this.dateFormat = dateFormat;
    }
    
    /**
     * Return parsed clips
     */
    public List<Contract.Clip> getClips() {
        return clips;
    }
    
    @Override
    protected void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
        // check if we are in program tag
        if (name.equalsIgnoreCase("program")) {
            String id = xpp.getAttributeValue(null, "id");
            String duration = xpp.getAttributeValue(null, "duration");
            String publicationDate = xpp.getAttributeValue(null, "date");
            String url = xpp.getAttributeValue(null, "url");
            
            // The clip is made before validation and discarded below if the date or duration
            // fails; id and url may be null.
            clip = new Contract.Clip();
            clip.rtl = mRtl;
            clip.service = mServiceCode;
            clip.clipId = id;
            clip.url = url;
            clip.file = FileManager.fileNameFromUrl(url);
            
            // parseInt runs first, so a missing or non-numeric duration drops the clip before the
            // date is read.
            try {
                int durationInt = Integer.parseInt(duration);
                Date date = dateFormat.parse(publicationDate);
                clip.timeFrom = date.getTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The duration is added as seconds: a start of 10:00:00 with duration 90 gives
                // timeTo 10:01:30, and Calendar carries any overflow into minutes and hours.
                calendar.add(Calendar.SECOND, durationInt);
                clip.timeTo = calendar.getTimeInMillis();
            } catch (ParseException | NumberFormatException pe) {
                // unparsable date or duration, drop the clip
                clip = null;
            }
        } else if (name.equalsIgnoreCase("programTitle")) {
            // nextText leaves the parser on the end tag, which the base loop skips, so endElement
            // never sees programTitle or programDescription.
            title = xpp.nextText();
        } else if (name.equalsIgnoreCase("programDescription")) {
            description = xpp.nextText();
        }
    }
    
    @Override
    protected void endElement(String name) {
        if (name.equalsIgnoreCase("program")) {
            // check conditions
            if (clip != null && title != null) {
                clip.title = title;
                clip.description = description;
                clips.add(clip);
            }
            // Reset after every program, so a title from one program never attaches to the next.
            clip = null;
            title = null;
            description = null;
        }
    }
    
}
