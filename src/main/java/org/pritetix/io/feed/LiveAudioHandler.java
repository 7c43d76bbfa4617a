package org.pritetix.io.feed;

import java.io.IOException;

import org.pritetix.app.LiveAudio;
import org.pritetix.common.Stoppable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extracts live audio info from feed
 * 
 */
public class LiveAudioHandler extends FeedHandler {
    
    // helper container for audio info
    private LiveAudio.Info info = new LiveAudio.Info();
    
    /**
     * Creates handler for live audio info
     * 
     * @param serviceCode
     */
    public LiveAudioHandler(Stoppable stoppable, String serviceCode, boolean isLanguageRtl) {
        super(stoppable, serviceCode, isLanguageRtl);
    }

    // parse url, title and description for currently playing audio
    @Override
    protected void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
        // Names are matched case-sensitively. Each field is set only when its tag occurs, so with
        // several programs the last one for each field wins.
        if (name.equals("program")) {
            info.programUrl = xpp.getAttributeValue(null, "url");
        } else if (name.equals("programTitle")) {
            info.programTitle = xpp.nextText();
        } else if (name.equals("programDescription")) {
            info.programDescription = xpp.nextText();
        }
    }
    
    /**
     * Everything is read in startElement, so end tags need no handling.
     */
    @Override
    protected void endElement(String name) {
    }
    
    /**
     * @return the parsed data
     */
    public LiveAudio.Info getInfo() {
        return info;
    }
    
}
