package org.pritetix.io.feed;

import java.io.IOException;

import lombok.SneakyThrows;

import org.pritetix.common.Stoppable;
import org.pritetix.io.DownloadHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Walks an RSS document and hands only tags inside rss/channel/item to subclasses.
 */
public abstract class FeedHandler extends DownloadHandler {
    
    // in RSS feed
    private boolean inFeed = false;
    // in channel element
    private boolean inChannel = false;
    // in item element
    private boolean inItem = false;
    
    // current service
    // shared with subclasses
    protected String mServiceCode;
    
    // if language is right-to-left
    protected boolean mRtl;
    
    // base constructor for FeedHandler
    public FeedHandler(Stoppable stoppable, String serviceCode, boolean isLanguageRtl) {
        super(stoppable);
        mServiceCode = serviceCode;
        mRtl = isLanguageRtl;
    }
    
    /**
     * Parse rss feed
     * 
     * @param xpp XmlPullParser
     */
    @SneakyThrows
    public void parse(XmlPullParser xpp) {
        // HandlerException passes through unchanged instead of being wrapped twice. XML errors are
        // wrapped, and IOException escapes through SneakyThrows without being declared.
        try {
            parseInternal(xpp);
        } catch (HandlerException he) {
            throw he;
        } catch (XmlPullParserException e) {
            throw new HandlerException("Problem parsing XML response", e);
        }
    }

    /**
     * Walks the document and passes elements inside rss/channel/item to the subclass
     * 
     * @param xpp
     * @throws IOException
     * @throws XmlPullParserException
     */
    public void parseInternal(XmlPullParser xpp) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // loop through document to find all tags
        while (eventType != XmlPullParser.END_DOCUMENT && !isStopped()) {
            switch (eventType) {
            case XmlPullParser.START_TAG: {
                String name = xpp.getName();
                // check if we are within rss tag
                if (name.equalsIgnoreCase("rss")) {
                    inFeed = true;
                // check if we are within channel tag
                } else if (name.equalsIgnoreCase("channel")) {
                    if (!inFeed) {
                        throw new HandlerException("wrong format");
                    }
                    inChannel = true;
                // check if we are within item tag
                } else if (name.equalsIgnoreCase("item")) {
                    // An item is rejected only when it is outside both rss and channel.
                    if (!inFeed && !inChannel) {
                        throw new HandlerException("wrong format");
                    }
                    inItem = true;
                } else if (inFeed && inChannel && inItem) {
                    startElement(name, xpp);
                }
                break;
            }
            case XmlPullParser.END_TAG: {
                String name = xpp.getName();
                // check if we are within rss tag
                if (name.equalsIgnoreCase("rss")) {
                    inFeed = false;
                // check if we are within channel tag
                } else if (name.equalsIgnoreCase("channel")) {
                    inChannel = false;
                // check if we are within item tag
                } else if (name.equalsIgnoreCase("item")) {
                    inItem = false;
                } else if (inFeed && inChannel && inItem) {
                    endElement(name);
                }
                break;
            }
            }
            // get to the next tag
            eventType = xpp.next();
        }
    }

    /**
     * Called for each start tag inside an item
     * 
     * @param name
     * @param xpp
     * @throws IOException
     * @throws XmlPullParserException
     */
    protected abstract void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException;

    /**
     * Called for each end tag inside an item
     * 
     * @param name
     */
    protected abstract void endElement(String name);
    
    /**
     * Get the attribute value
     * 
     * @param xpp
     * @param attr
     */
    protected static String getAttrValue(XmlPullParser xpp, String attr) {
        return xpp.getAttributeValue(null, attr);
    }
    

}
