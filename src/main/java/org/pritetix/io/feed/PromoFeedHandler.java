/*
 * Reads promotional HTML from a feed. Each promoHtml element stores its hash attribute and text
 * content into the single PromoFeed, so a later element overwrites an earlier one; end elements
 * need no handling.
 */
package org.pritetix.io.feed;

import java.io.IOException;

import org.pritetix.common.PromoFeed;
import org.pritetix.common.Stoppable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PromoFeedHandler extends FeedHandler {

    private PromoFeed promoFeed = new PromoFeed();

    public PromoFeedHandler(Stoppable stoppable, String service, boolean rtl) {
        super(stoppable, service, rtl);
    }

    public PromoFeed getPromoFeed() {
        return promoFeed;
    }

    @Override
    protected void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("promoHtml")) {
            // The hash is read first because nextText moves the parser past the start tag, after
            // which its attributes are no longer available.
            promoFeed.setHash(xpp.getAttributeValue(null, "hash"));
            promoFeed.setContent(xpp.nextText());
        }
    }

    @Override
    protected void endElement(String name) {
    }
}
