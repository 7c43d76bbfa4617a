/*
 * Turns article feed XML, delivered as start and end element callbacks, into a list of
 * Contract.Multimedia entries. An article start opens currentArticle, and nested video or
 * photogallery elements set its type and collect media into per-article fields: videoMedia, or
 * photoMedia/photoThumbnail pairs filed into order-keyed maps. The matching end events move that
 * media onto the article. When the article ends it is added to the list only if its media was
 * attached, and the per-article fields are reset so the next article starts empty. Callers read
 * the result through getMultimedias after parsing.
 */
package org.pritetix.io.feed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.pritetix.app.FileManager;
import org.pritetix.common.Stoppable;
import org.pritetix.provider.Contract.Multimedia;
import org.pritetix.provider.Contract.MultimediaHelper;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;
import org.pritetix.provider.MediaUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.pritetix.provider.Contract;
/**
 * Builds Contract.Multimedia entries from an article feed. Each article becomes a video item (type
 * 1) or a photo gallery (type 2), and it is kept only if its media was completed before the
 * article closed.
 */
public class MultimediaHandler extends FeedHandler {

    private static final String logTag = MultimediaHandler.class.getSimpleName();
    
    /**
     * Holds accepted articles in document order; getMultimedias returns this same list, not a
     * copy.
     */
    private List<Contract.Multimedia> multimedias = new ArrayList<Contract.Multimedia>();
    
    /**
     * Article being built. It is null between articles and after a malformed pubDate, which makes
     * every nested handler skip its work until the next article starts.
     */
    private Contract.Multimedia currentArticle;
    /**
     * Video of the current article. It is set on video start and moved onto the article on video
     * end.
     */
    private Media videoMedia;
    /**
     * Full-size photos keyed by their order attribute. A TreeMap iterates in ascending order
     * whatever the feed order, and a repeated order replaces the earlier photo. The map is null
     * outside a photogallery element.
     */
    private Map<Integer, Media> photoMediaByOrder;
    /**
     * Thumbnail counterpart of photoMediaByOrder, filled with the same keys.
     */
    private Map<Integer, Media> photoThumbnailsByOrder;
    /**
     * Photo and thumbnail under construction between a photo start and end; both are cleared at
     * each photo end.
     */
    private Media photoMedia;
    private Media photoThumbnail;
    private DateFormat dateFormat;
    /**
     * Order of the photo being built: parsed on photo start and used as the map key on photo end.
     */
    private int photoOrder;
    private Context context;
    /**
     * True between image start and end, so a title inside an image element is not taken as the
     * article title.
     */
    private boolean inImage;
    
    public MultimediaHandler(Context context, Stoppable stoppable, String service, boolean rtl, DateFormat dateFormat) {
        super(stoppable, service, rtl);
        this.context = context;
        this.dateFormat = dateFormat;
    }

    public List<Contract.Multimedia> getMultimedias() {
        return multimedias;
    }

    protected void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
    	if (name.equalsIgnoreCase("article")) {
    		String pubDateString = getAttrValue(xpp, "pubDate");
    		String url = getAttrValue(xpp, "url");
    		String twitter = getAttrValue(xpp, "twitter");
    		Date pubDate = null;
    		try {
    			// A missing pubDate leaves publicationDate null. A malformed one throws before
    			// currentArticle is created, so the whole article is skipped.
    			pubDate = pubDateString != null ? dateFormat.parse(pubDateString) : null;
    			currentArticle = new Contract.Multimedia();
    			// The type stays -1 until a video or photogallery element sets it to 1 or 2.
    			currentArticle.type = -1;
    			currentArticle.rtl = mRtl;
    			currentArticle.service = mServiceCode;
    			currentArticle.publicationDate = pubDate != null ? pubDate.getTime() : null;
    			currentArticle.url = url;
    			// shortUrl prefers the twitter attribute and falls back to the article url.
    			currentArticle.shortUrl = twitter != null ? twitter : url;
    		} catch (ParseException e) {
    			Log.e(logTag, e.getMessage(), e);
    		}
    	}
    	else if (name.equalsIgnoreCase("title") && !inImage) {
            String text = xpp.nextText();
            if (currentArticle != null) {
                currentArticle.title = text;
            }
        }
        else if (name.equals("image")) {
            if (currentArticle != null) {
                currentArticle.imageOriginalUrl = xpp.getAttributeValue(null, "url");
                inImage = true;
            }
        } else if (name.equals("title")) {
            currentArticle.imageTitle = xpp.nextText();
        }
    	else if (name.equalsIgnoreCase("video")) {
    		String multimediaId = getAttrValue(xpp, "id");
    		String thumbnail = getAttrValue(xpp, "thumbnail");
    		String url = getAttrValue(xpp, "url");
    		// All three attributes are required. A video missing any of them leaves the type at
    		// -1, so the article is dropped at its end unless a photogallery fills it.
    		if (currentArticle == null || multimediaId == null || thumbnail == null || url == null) {
    			return;
    		}
    		try {
    			currentArticle.multimediaId = multimediaId;
    			currentArticle.type = 1;

                currentArticle.thumbnailUrl = MediaUtil.thumbnailUrl(context, thumbnail);
                currentArticle.thumbnailFile = FileManager.fileNameFromUrl(currentArticle.thumbnailUrl);

    			videoMedia = new Media();
                videoMedia.url = url;
                videoMedia.file = FileManager.fileNameFromUrl(url);
    			// The video title defaults to the article title read so far; a later videoTitle
    			// element replaces both.
    			videoMedia.title = currentArticle.title;
    		} catch (NumberFormatException e) {
    			Log.e(logTag, e.getMessage(), e);
    		}    			
    	}	
    	else if (name.equalsIgnoreCase("videoTitle")) {
    		String title = xpp.nextText();
    		// Empty or absent titles are ignored, and so is a videoTitle that comes before its
    		// video element.
    		if (currentArticle == null || videoMedia == null || title == null || title.length() <= 0) {
    			return;
    		}
			currentArticle.title = title;
			videoMedia.title = title;
    	}
    	else if (name.equalsIgnoreCase("photogallery")) {
    		String multimediaId = getAttrValue(xpp, "id");
    		if (currentArticle == null) {
    			return;
    		}
    		try {				
    			currentArticle.multimediaId = multimediaId;
    			currentArticle.type = 2;
    			// Fresh maps for each gallery, so photos never carry over from an earlier gallery.
    			photoMediaByOrder = new TreeMap<Integer, Media>();
    			photoThumbnailsByOrder = new TreeMap<Integer, Media>();
    		} catch (NumberFormatException e) {
    			Log.e(logTag, e.getMessage(), e);
    		}
    	}
    	else if (name.equalsIgnoreCase("photogalleryTitle")) {
    		String title = xpp.nextText();
    		if (currentArticle == null || title == null || title.length() <= 0) {
    			return;
    		}
    		// A gallery title replaces the article title.
    		currentArticle.title = title;	    		
    	}
    	else if (name.equalsIgnoreCase("photo")) {
    		String url = getAttrValue(xpp, "url");
    		String order = getAttrValue(xpp, "order");
    		// A photo outside a gallery or without a url is ignored. photoMedia then stays null,
    		// so the photo end discards it.
    		if (currentArticle == null || photoMediaByOrder == null || photoThumbnailsByOrder == null || url == null) {
    			return;
    		}
    		try {
    			// A missing or non-numeric order makes parseInt throw before photoMedia is
    			// created, so this photo is dropped at its end element.
    			photoOrder = Integer.parseInt(order);
                // The full-size copy comes from MediaUtil.maxUrl and the thumbnail from
                // MediaUtil.thumbnailUrl, both built from the same source url.
                String photoUrl = MediaUtil.maxUrl(context, url);
    			photoMedia = new Media();
                photoMedia.url = photoUrl;
                photoMedia.file = FileManager.fileNameFromUrl(photoMedia.url);
                String photoThumUrl = MediaUtil.thumbnailUrl(context, url);
                photoThumbnail = new Media();
                photoThumbnail.url = photoThumUrl;
                photoThumbnail.file = FileManager.fileNameFromUrl(photoThumbnail.url);
            } catch (NumberFormatException e) {
    			Log.e(logTag, e.getMessage());
    		}
    	}
    	else if (name.equalsIgnoreCase("photoTitle")) {
    		String title = xpp.nextText();
    		if (currentArticle == null || photoMediaByOrder == null
	    			|| photoMedia == null
	    			|| photoThumbnailsByOrder == null
	    			|| photoThumbnail == null
	    			|| title == null || title.length() <= 0) 
    		{
    			return;
    		}
    		// One photoTitle labels both the full photo and its thumbnail.
    		photoMedia.title = title;
    		photoThumbnail.title = title;	    		
    	}
    }

 	protected void endElement(String name) {
    	if (name.equalsIgnoreCase("article")) {
    		if (currentArticle != null) {
    			// Type 1 needs an attached video. Every other type, including -1 for an article
    			// with no usable media, needs a photogallery, so such an article is dropped.
    			if (currentArticle.type == 1) {
    				if (currentArticle.video != null) {
    					multimedias.add(currentArticle);
    				}
    			} else {
    				if (currentArticle.photogallery != null) {
    					multimedias.add(currentArticle);
    				}
    			}
    		}

    		// Image URLs are set after the add; the list holds the same object, so a kept article
    		// still receives them.
    		if (currentArticle != null && currentArticle.imageOriginalUrl != null) {
                Contract.MultimediaHelper.setImageUrls(context, currentArticle, currentArticle.imageOriginalUrl);
            }

    		// Once this is cleared, nested elements that arrive before the next article do
    		// nothing.
    		currentArticle = null;
    	}
    	else if (name.equals("image")) {
    		inImage = false;
    	}
    	else if (name.equalsIgnoreCase("video")) {
    			if (currentArticle != null && videoMedia != null) {
    				currentArticle.video = videoMedia;
    			}
    			// Reset even when not attached, so a video never leaks into the next article.
    			videoMedia = null;
    	}
    	else if (name.equalsIgnoreCase("photogallery")) {
    			// A gallery is attached only when at least one photo was filed.
    			if (currentArticle != null && photoMediaByOrder != null && photoMediaByOrder.size() > 0
    					&& photoThumbnailsByOrder != null && photoThumbnailsByOrder.size() > 0)
    			{
    				MediaList photos = new MediaList();
    				// TreeMap key order sorts photos ascending: orders 3, 1, 2 in the feed give
    				// photos 1, 2, 3.
    				Iterator<Integer> i = photoMediaByOrder.keySet().iterator();
    				while (i.hasNext()) {
    					Integer order = i.next();
    					Media media = photoMediaByOrder.get(order);
    					photos.getMedias().add(media);
    				}
    				MediaList photosThumbnails = new MediaList();
    		        boolean initial = true;
    		        Media photo = null;
    		        i = photoThumbnailsByOrder.keySet().iterator();
    		        while (i.hasNext()) {
    					Integer order = i.next();
    					Media media = photoThumbnailsByOrder.get(order);
    					photosThumbnails.getMedias().add(media);
    					// The first thumbnail in that order becomes the article thumbnail; in the
    					// example, that of photo 1.
    					if (initial) {
    						photo = media;
    						initial = false;
    					}
    				}
    				
    				currentArticle.photogallery = photos;
    				currentArticle.photogalleryThumbnails = photosThumbnails;
    				
    				if (photo != null) {
    					currentArticle.thumbnailUrl = photo.url;
                        currentArticle.thumbnailFile = photo.file;
    				}
    			}
    			// Both maps are cleared even for an empty gallery, so a photo after the gallery
    			// end is ignored.
    			photoMediaByOrder = null;
    			photoThumbnailsByOrder = null;
    	}
    	else if (name.equalsIgnoreCase("photo")) {
    			if (currentArticle == null || photoMediaByOrder == null
    	    			|| photoMedia == null
    	    			|| photoThumbnailsByOrder == null
    	    			|| photoThumbnail == null) 
    	    		{
    					photoMedia = null;
    					photoThumbnail = null;
    					return;
    				}
    			// A repeated order overwrites the earlier photo with that key.
    			photoMediaByOrder.put(photoOrder, photoMedia);
    			photoThumbnailsByOrder.put(photoOrder, photoThumbnail);

    			photoMedia = null;
    			photoThumbnail = null;
    	}
    }
    
}
