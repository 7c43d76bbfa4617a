/*
 * Turns the items of an article feed into Contract objects: articles, their related stories, and
 * photogalleries with links back to their article. FeedHandler walks the XML and calls
 * startElement and endElement for tags inside each item. startElement stores attributes and text
 * in per-article fields, and endElement builds the finished objects and appends them to the output
 * lists. An article start tag resets the per-article state. Child elements such as content, story
 * and photogallery attach to the current article only when that article was created, so they rely
 * on the article tag coming first.
 */
package org.pritetix.io.feed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.pritetix.app.FileManager;
import org.pritetix.common.Stoppable;
import org.pritetix.provider.Contract;
import org.pritetix.provider.Media;
import org.pritetix.provider.MediaList;
import org.pritetix.provider.MediaUtil;
import org.pritetix.util.ArticleContentImageParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The output lists are only ever appended to, so each instance gathers the results of everything
 * it has parsed.
 */
public class ArticleHandler extends FeedHandler {
    
    /**
     * Tag for Log calls, taken from the simple class name.
     */
    private static final String logTag = ArticleHandler.class.getSimpleName();
    
    /**
     * Passed to MediaUtil and to the ArticleHelper and StoryHelper image url setters.
     */
    private Context context;
    
    // category of parsed articles
    private String categoryId;
    
    /**
     * article data
     */
    // current article
    private Contract.Article article;
    // last parsed title inside article
    private String title;
    // last parsed introduction inside article
    private String introduction;
    // last parsed content inside article
    private String content;
    /**
     * Splits article content into two MediaLists; the result is used only when it has exactly two
     * entries.
     */
    private ArticleContentImageParser imageParser;
    
    // last parsed article image info
    private String imageUrl;
    /**
     * Set from imageTitle text and passed along with imageUrl when the article ends; reset at each
     * article start.
     */
    private String imageTitle;
    // audio url of the last article audio
    private String audioUrl;
    // title of the last article audio
    private String audioTitle;
    // video url of the last article video
    private String videoUrl;
    // title of the last article video
    private String videoTitle;
    // block for controlling authors
    // it can be both one author or multi author
    // first construct one author and then append others
    private StringBuilder authors;
    
    // date format for parsing dates in articles and photogalleries 
    private DateFormat dateFormat;
    
    /**
     * related stories info
     */
    // current related story
    private Contract.Story currentStory;
    // story title
    private String storyTitle;
    
    /**
     * photogallery fields
     */
    private Contract.Multimedia photogallery;
    /**
     * Links the current article id to the gallery id and is emitted together with the gallery.
     */
    private Contract.ArticleMultimedia articleMultimedia;
    
    /**
     * Full-size photos of the open gallery, keyed by their order attribute; the TreeMap keeps keys
     * ascending, so gallery lists come out sorted by order, and a repeated order value replaces
     * the earlier photo.
     */
    private Map<Integer, Media> photos;
    /**
     * Keyed the same way as photos, so entries with equal keys describe the same photo.
     */
    private Map<Integer, Media> photoThumbnails;
    
    /**
     * The photo being built between its start and end tags; null outside a photo or when its order
     * did not parse.
     */
    private Media photo;
    /**
     * Built alongside photo from the same url and given the same title.
     */
    private Media photoThumbnail;
    
    /**
     * Order of the photo being built, used as its map key at the photo end tag.
     */
    private int photoOrder;

    /**
     * output data
     */
    // parsed articles
    private List<Contract.Article> articles = new ArrayList<>();
    // photogallery parsed from feed
    private List<Contract.Multimedia> photogalleries = new ArrayList<>();
    /**
     * Filled in step with photogalleries, so the entry at index i links the gallery at index i to
     * its article.
     */
    private List<Contract.ArticleMultimedia> articlePhotogalleries = new ArrayList<>();
    // parsed stories
    private List<Contract.Story> relatedStories = new ArrayList<>();
    
    /**
     * Create handler for articles
     * 
     * @param serviceCode
     *            service
     * @param categoryId
     *            zone
     * @param dateFormat
     *            date format for parsing dates in articles and photogalleries
     */
    public ArticleHandler(Context context, Stoppable stoppable, String serviceCode, boolean isLanguageRtl, String categoryId,
            DateFormat dateFormat) {
        // Stores the service code and RTL flag in FeedHandler; both are copied onto every article
        // and gallery.
        super(stoppable, serviceCode, isLanguageRtl);
        this.categoryId = categoryId;
        this.imageParser = new ArticleContentImageParser();
        // Reused across articles and cleared rather than replaced at each article and authors tag.
        this.authors = new StringBuilder();
        // date format for parsing article publication date
        this.dateFormat = dateFormat;
        this.context = context;
    }
    
    /**
     * Get parsed articles
     */
    public List<Contract.Article> getArticles() {
        // Returns the list the handler appends to, not a copy, so it holds every article completed
        // so far.
        return articles;
    }
    
    /**
     * Get parsed photogalleries
     */
    public List<Contract.Multimedia> getPhotogalleries() {
        return photogalleries;
    }
    
    /**
     * Parsed stories for articles
     */
    public List<Contract.Story> getRelatedStories() {
        return relatedStories;
    }
    
    /**
     * Pairs index for index with getPhotogalleries.
     */
    public List<Contract.ArticleMultimedia> getArticlePhotogalleris() {
        return articlePhotogalleries;
    }
    
    @Override
    protected void startElement(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
        // check if we are in article tag
        if (name.equalsIgnoreCase("article")) {
            // All five attributes are read before the reset; id, url and twitter are required
            // below, while the two dates are optional.
            String articleId = xpp.getAttributeValue(null, "id");
            String articleUrl = xpp.getAttributeValue(null, "url");
            String articleShortUrl = xpp.getAttributeValue(null, "twitter");
            String articlePublicationDate = xpp.getAttributeValue(null, "pubDate");
            String lastUpdatedDate = xpp.getAttributeValue(null, "lastUpdated");
            
            // reset variables
            article = null;
            // Without this reset, a previous article's title, media or authors would attach to
            // this one when its own tags are missing; article is cleared too, so a rejected
            // article leaves nothing for later child elements to attach to.
            title = null;
            content = null;
            authors.setLength(0);
            imageUrl = null;
            imageTitle = null;
            introduction = null;
            audioTitle = null;
            audioUrl = null;
            videoTitle = null;
            videoUrl = null;
            
            // If any of the three attributes is missing, article stays null, later child elements
            // skip attaching to it, and endElement drops the item.
            if (articleId != null && articleUrl != null && articleShortUrl != null) {
                Long publicationDate = null;
                Long updatedDate = null;
                // An absent or unparsable date leaves the field null; a parse error is only
                // logged.
                if (articlePublicationDate != null) {
                    try {
                        Date d = dateFormat.parse(articlePublicationDate);
                        if (d != null) {
                            publicationDate = d.getTime();
                        }
                    } catch (ParseException pe) {
                        Log.e(logTag, pe.getMessage(), pe);
                    }
                }
            
                if (lastUpdatedDate != null) {
                    try {
                        Date d = dateFormat.parse(lastUpdatedDate);
                        if (d != null) {
                            updatedDate = d.getTime();
                        }
                    } catch (ParseException pe) {
                        Log.e(logTag, pe.getMessage(), pe);
                    }
                }
                try {
                    // Copies the RTL flag, the service and the category id given to the
                    // constructor onto the new article.
                    article = new Contract.Article();
                    article.rtl = mRtl;
                    article.service = mServiceCode;
                    article.categoryId = categoryId;
                    article.articleId = articleId;
                    article.url = articleUrl;
                    article.shortUrl = articleShortUrl;
                    article.publicationDate = publicationDate;
                    article.lastUpdatedDate = updatedDate;
                } catch (NumberFormatException nfe) {
                    Log.e(logTag, "Invalid number in attributes id, categoryId", nfe);
                }
            }
        } else if (name.equalsIgnoreCase("title")) {
            // nextText leaves the parser on this element's end tag, which the base loop then steps
            // past, so endElement is never called for text-only elements like this one.
            title = xpp.nextText();
        } else if (name.equalsIgnoreCase("introduction")) {
            introduction = xpp.nextText();
        } else if (name.equalsIgnoreCase("content")) {
            // The content text is kept even without an article, but images are attached only to an
            // existing article.
            content = xpp.nextText();
            MediaList[] mediaLists = imageParser.parse(content);
            // Index 0 becomes fullImages and index 1 articleImages; a null result or any other
            // length leaves both unset.
            if (mediaLists != null && mediaLists.length == 2 && article != null) {
                article.fullImages = mediaLists[0];
                article.articleImages = mediaLists[1];
            }
        } else if (name.equalsIgnoreCase("authors")) {
            // Starts a fresh author list for each authors block.
            authors.setLength(0);
        } else if (name.equalsIgnoreCase("name")) {
            // Each name tag adds one author, skipping missing or empty parts; for example first
            // "A" and last "B", then a second name with only first "C", gives "A B, C ", where the
            // trailing space follows the first name.
            String authorFirstName = xpp.getAttributeValue(null, "first");
            String authorMiddleName = xpp.getAttributeValue(null, "middle");
            String authorLastName = xpp.getAttributeValue(null, "last");
            
            if (authors.length() > 0) {
                authors.append(", ");
            }
            if (authorFirstName != null && authorFirstName.length() > 0) {
                authors.append(authorFirstName).append(" ");
            }
            if (authorMiddleName != null && authorMiddleName.length() > 0) {
                authors.append(authorMiddleName).append(" ");
            }
            if (authorLastName != null && authorLastName.length() > 0) {
                authors.append(authorLastName);
            }
        } else if (name.equals("image")) {
            imageUrl = xpp.getAttributeValue(null, "url");
        } else if (name.equalsIgnoreCase("imageTitle")) {
            imageTitle = xpp.nextText();
        } else if (name.equals("audio")) {
            // Starts an audio entry that endElement completes at the audio end tag, using the
            // latest audioTitle.
            audioUrl = xpp.getAttributeValue(null, "url");
        } else if (name.equalsIgnoreCase("audioTitle")) {
            audioTitle = xpp.nextText();
        } else if (name.equals("video")) {
            videoUrl = xpp.getAttributeValue(null, "url");
        } else if (name.equalsIgnoreCase("videoTitle")) {
            videoTitle = xpp.nextText();
        } else if (name.equalsIgnoreCase("relatedStories")) {
        } else if (name.equalsIgnoreCase("story")) {
            // If any of these attributes is missing, or there is no current article, no story is
            // made.
            String id = getAttrValue(xpp, "id");
            String publicationDate = getAttrValue(xpp, "pubDate");
            String multimediaType = getAttrValue(xpp, "type");
            String xmlUrl = getAttrValue(xpp, "url");
            String thethumbnailUrl = getAttrValue(xpp, "thumbnailUrl");
            String twitterUrl = getAttrValue(xpp, "twitter");
            
            if (id != null && publicationDate != null && multimediaType != null && xmlUrl != null
                    && thethumbnailUrl != null && twitterUrl != null && article != null) {
                
                Long pubDate = null;
                if (publicationDate != null) {
                    try {
                        Date d = dateFormat.parse(publicationDate);
                        if (d != null) {
                            pubDate = d.getTime();
                        }
                    } catch (ParseException pe) {
                        Log.e(logTag, pe.getMessage(), pe);
                    }
                }
                
                try {
                    // create new instance
                    currentStory = new Contract.Story();
                    currentStory.storyId = id;
                    // Links the story to the enclosing article by its id.
                    currentStory.articleId = article.articleId;
                    currentStory.publicationDate = pubDate;
                    currentStory.multimediaType = multimediaType;
                    currentStory.url = xmlUrl;
                    currentStory.thumbnailUrl = thethumbnailUrl;
                    currentStory.twitterUrl = twitterUrl;
                    currentStory.title = storyTitle;
                } catch (NumberFormatException nfe) {
                    Log.e(logTag, nfe.getMessage(), nfe);
                }
            }
        } else if (name.equalsIgnoreCase("storyTitle")) {
            // The storyTitle text replaces the story title only while a story is open and only
            // when the text is non-empty.
            String text = xpp.nextText();
            if (currentStory != null) {
                if (text != null && text.length() > 0) {
                    currentStory.title = text;
                }
            }
        /**
         * photogallery start
         */
        } else if (name.equalsIgnoreCase("photogallery") && article != null) {
            // Gallery tags are handled only inside a created article; otherwise this branch is
            // skipped entirely.
            String id = getAttrValue(xpp, "id");
            try {
                // create new instance
                photogallery = new Contract.Multimedia();
                photogallery.rtl = mRtl;
                photogallery.service = mServiceCode;
                // The date, url and short url come from the enclosing article, not from the
                // gallery tag.
                photogallery.publicationDate = article.publicationDate;
                photogallery.url = article.url;
                photogallery.shortUrl = article.shortUrl;
                photogallery.multimediaId = id;
                
                articleMultimedia = new Contract.ArticleMultimedia();
                articleMultimedia.articleId = article.articleId;
                articleMultimedia.multimediaId = id;
                
                // photo multimedia type
                photogallery.type = 3;
                // photogallery items
                photos = new TreeMap<>();
                // Fresh maps for each gallery keep photos from mixing between galleries.
                photoThumbnails = new TreeMap<>();
            } catch (NumberFormatException nfe) {
                Log.e(logTag, nfe.getMessage(), nfe);
            }
        } else if (name.equalsIgnoreCase("photogalleryTitle")) {
            String text = xpp.nextText();
            if (photogallery != null) {
                if (text != null && text.length() > 0) {
                    photogallery.title = text;
                }
            }
        } else if (name.equalsIgnoreCase("photo")) {
            // The order attribute is required: a missing or non-numeric value makes parseInt
            // throw, so photo and thumbnail stay null and the end tag adds nothing.
            String photoUrl = getAttrValue(xpp, "url");
            String photoOrder = getAttrValue(xpp, "order");
            
            // check conditions
            if (photogallery != null && photos != null && photoThumbnails != null) {
                if (photoUrl != null) {
                    try {
                        // Qualified with this because the local string photoOrder shadows the
                        // field.
                        this.photoOrder = Integer.parseInt(photoOrder);
                        // Both the full-size and the thumbnail url are derived from the one photo
                        // url through MediaUtil, each with a file name from
                        // FileManager.fileNameFromUrl.
                        String url = MediaUtil.maxUrl(context, photoUrl);
                        this.photo = new Media();
                        this.photo.url = url;
                        this.photo.file = FileManager.fileNameFromUrl(url);
                        
                        String thumbUrl = MediaUtil.thumbnailUrl(context, photoUrl);
                        this.photoThumbnail = new Media();
                        this.photoThumbnail.url = thumbUrl;
                        this.photoThumbnail.file = FileManager.fileNameFromUrl(thumbUrl);
                        
                    } catch (NumberFormatException nfe) {
                        Log.e(logTag, nfe.getMessage());
                    }
                }
            }
        } else if (name.equalsIgnoreCase("photoTitle")) {
            String text = xpp.nextText();
            // The title goes to both the photo and its thumbnail, and only while a photo is open.
            if (photogallery != null && photos != null && photo != null && photoThumbnails != null && photoThumbnail != null) {
                if (text != null && text.length() > 0) {
                    photo.title = text;
                    photoThumbnail.title = text;
                }
            }
        }
    }
    
    @Override
    protected void endElement(String name) {
        if (name.equalsIgnoreCase("article")) {
            // check conditions
            if (title != null && content != null && article != null) {
                article.title = title;
                article.content = content;
                article.introduction = introduction;
                
                // Image urls are set through ArticleHelper only when an image tag gave a url;
                // imageTitle may be null.
                if (imageUrl != null) {
                    Contract.ArticleHelper.setImageUrls(context, article, imageTitle, imageUrl);
                }
                // add to array
                articles.add(article);
            }
        } else if (name.equals("authors")) {
            // check conditions
            if (article != null) {
                // Matched case-sensitively; a block whose names had no non-empty parts yields an
                // empty string and leaves article.authors unset.
                String authorsStr = authors.toString();
                // set authors only if any were found
                if (authorsStr.trim().length() > 0) {
                    article.authors = authorsStr;
                }
            }
        } else if (name.equals("audio")) {
            // check conditions
            if (audioUrl != null && article != null) {
                // The list is created lazily, so articles without audio keep audios null.
                if (article.audios == null) {
                    article.audios = new MediaList();
                }
                Media audio = new Media();
                audio.url = audioUrl;
                audio.file = FileManager.fileNameFromUrl(audioUrl);
                audio.title = audioTitle;
                article.audios.getMedias().add(audio);
                // Clearing here means a later audio without its own audioTitle gets a null title
                // instead of this one.
                audioUrl = null;
                audioTitle = null;
            }
        } else if (name.equals("video")) {
            // check conditions
            if (videoUrl != null && article != null) {
                // Uses the same lazy list creation and reset as audio.
                if (article.videos == null) {
                    article.videos = new MediaList();
                }
                Media video = new Media();
                video.url = videoUrl;
                video.file = FileManager.fileNameFromUrl(videoUrl);
                video.title = videoTitle;
                article.videos.getMedias().add(video);
                videoUrl = null;
                videoTitle = null;
            }
        } else if (name.equalsIgnoreCase("relatedStories")) {
            
        } else if (name.equalsIgnoreCase("story")) {
            // A story is stored only if startElement created it; currentStory is cleared either
            // way, so the next story starts empty.
            if (currentStory != null) {
                relatedStories.add(currentStory);
                
                if (currentStory.thumbnailUrl != null) {
                    // Called after the story is already in the list; the list holds the same
                    // object, so any fields set here are visible through it.
                    Contract.StoryHelper.setImageUrls(context, currentStory, currentStory.thumbnailUrl);
                }
            }
            currentStory = null;
        } else if (name.equalsIgnoreCase("photogallery")) {
            // check conditions
            if (photogallery != null && photos != null && photos.size() > 0 && photoThumbnails != null && photoThumbnails.size() > 0) {
                MediaList photoList = new MediaList();
                // Keys come out ascending; for example, photos with order 3, 1, 2 give a list in
                // the order 1, 2, 3.
                for (Integer key : photos.keySet()) {
                    photoList.getMedias().add(photos.get(key));
                }
                MediaList photoThumbnailsList = new MediaList();
                Media mainThumbnail = null;
                // The main thumbnail is the first in key order, that is the lowest order value;
                // with orders 3, 1, 2 it is the thumbnail of order 1.
                boolean isFirst = true;
                for (Integer key : photoThumbnails.keySet()) {
                    Media photo = photoThumbnails.get(key);
                    photoThumbnailsList.getMedias().add(photo);
                    if (isFirst) {
                        isFirst = false;
                        mainThumbnail = photo;
                    }
                }
                
                photogallery.photogallery = photoList;
                photogallery.photogalleryThumbnails = photoThumbnailsList;
                if (mainThumbnail != null) {
                    photogallery.thumbnailUrl = mainThumbnail.url;
                    photogallery.thumbnailFile = mainThumbnail.file;
                }
                photogalleries.add(photogallery);
                // Added together with the gallery, so both lists keep the same index for each
                // pair.
                articlePhotogalleries.add(articleMultimedia);
            }
            photogallery = null;
            photos = null;
            photoThumbnails = null;
            articleMultimedia = null;
        } else if (name.equalsIgnoreCase("photo")) {
            // check conditions
            if (photogallery != null && photos != null && photo != null && photoThumbnails != null && photoThumbnail != null) {
                // A repeated order value overwrites the earlier entry: two photos with order 1
                // leave only the later one.
                photos.put(photoOrder, photo);
                photoThumbnails.put(photoOrder, photoThumbnail);
            }
            // Cleared even when nothing was stored, so a photoTitle outside a photo changes
            // nothing.
            photo = null;
            photoThumbnail = null;
        }
    }

}
