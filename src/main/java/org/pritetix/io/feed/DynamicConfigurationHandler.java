/*
 * Collects the service configuration from attributes of tags inside feed items into one
 * Cfg.ConfigurationData. A single-value entry is overwritten by each later tag of the same name,
 * while each liveStream and mediaItem tag appends a new entry. All data comes from start-tag
 * attributes, so endElement has nothing to do.
 */
package org.pritetix.io.feed;

import org.pritetix.app.Cfg;
import org.pritetix.common.Stoppable;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses dynamic configuration data for service
 * 
 */
public class DynamicConfigurationHandler extends FeedHandler {
    
    // helper container for parsed configuration data
    private Cfg.ConfigurationData configurationData = new Cfg.ConfigurationData();
    
    /**
     * Creates handler for dynamic configuration
     * 
     * @param serviceCode
     */
    public DynamicConfigurationHandler(Stoppable stoppable, String serviceCode, boolean isLanguageRtl) {
        super(stoppable, serviceCode, isLanguageRtl);
    }
    
    @Override
    protected void startElement(String name, XmlPullParser xpp) {
        // A string switch compares exactly, so tag names are case-sensitive here, and unknown tags
        // are ignored.
        switch (name) {
            // store news cast zone
            case "newsCastZone":
                configurationData.newsCastZone = xpp.getAttributeValue(null, "zoneId");
                break;
            // store twitter handle
            case "twitterHandle":
                // The attribute name is matched exactly, capital T included.
                configurationData.twitterHandle = xpp.getAttributeValue(null, "Twitter");
                break;
            // store livestream
            case "liveStream": {
                // A new object is made for each tag, so several liveStream tags give several list
                // entries; absent attributes are stored as null.
                Cfg.LiveStream liveStream = new Cfg.LiveStream();
                liveStream.url = xpp.getAttributeValue(null, "url");
                liveStream.title = xpp.getAttributeValue(null, "title");
                liveStream.description = xpp.getAttributeValue(null, "description");
                liveStream.type = xpp.getAttributeValue(null, "type");
                liveStream.tubeId = xpp.getAttributeValue(null, "tubeId");
                configurationData.liveStreams.add(liveStream);
            }
                break;
            // store feedback email
            case "feedbackEmail":
                configurationData.feedBackEmail = xpp.getAttributeValue(null, "email");
                break;
            // store bug report email
            case "bugReportEmail":
                configurationData.bugReportEmail = xpp.getAttributeValue(null, "email");
                break;
            // store best practices url
            case "bestPractices":
                configurationData.bestPractices = xpp.getAttributeValue(null, "url");
                break;
            // store social media item
            case "mediaItem": {
                Cfg.SocialMedia socialMedia = new Cfg.SocialMedia();
                socialMedia.title = xpp.getAttributeValue(null, "title");
                socialMedia.url = xpp.getAttributeValue(null, "url");
                configurationData.socialMedias.add(socialMedia);
            }
                break;
        }
    }
    
    /**
     * Empty because every value is read from start-tag attributes.
     */
    @Override
    protected void endElement(String name) {
    }
    
    /**
     * @return the parsed data
     */
    public Cfg.ConfigurationData getConfigurationData() {
        // Returns the same object the handler fills, not a copy.
        return configurationData;
    }
}
