/*
 * Feeds a downloaded response stream into a new XmlPullParser and hands that parser to the
 * FeedHandler's parse method.
 */
package org.pritetix.io.feed;

import android.util.Xml;

import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.pritetix.io.AbstractDownloader;
import org.pritetix.io.DownloadHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedDownloader<H extends FeedHandler> extends AbstractDownloader<H> {
    
    public FeedDownloader(HttpClient client) {
        super(client);
    }
    
    @Override
    protected void handle(InputStream response, String baseUrl, long contentLength, H handler) throws DownloadHandler.HandlerException {
        final XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(response, null);
            handler.parse(parser);
        } catch (XmlPullParserException e) {
            // XML errors surface as HandlerException, the only checked exception this method
            // declares.
            throw new DownloadHandler.HandlerException("Parse error", e);
        }
    }
    
}
