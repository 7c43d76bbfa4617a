/*
 * Lays out related stories as a grid of up to three rows of tappable cards, each showing a
 * thumbnail, title and publication date. The constructors inflate a left-to-right or right-to-left
 * layout and keep the three row containers. addItems and setOnClickListener store the stories and
 * the card listener, calculateStoryViewWidth picks the column count and card width, and
 * addArticleViews builds the cards. Call calculateStoryViewWidth before addArticleViews, because
 * until then the card width is 0 and the column count stays at its default of 2. The hosting
 * Context must implement ImageLoader.ImageLoaderHolder whenever a story has a thumbnail URL.
 */
package org.pritetix.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gov.bbg.rfa.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.io.ImageLoader;
import org.pritetix.provider.Contract;

public class RelatedStoriesView extends LinearLayout {


    private LinearLayout wrapper;
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;
    /**
     * Replaced by addItems, not copied; addArticleViews works on a snapshot copy of it.
     */
    private List<Contract.Story> stories = new ArrayList<Contract.Story>();
    private View.OnClickListener clickListener;
    private Context context;
    /**
     * Columns per row; it stays 2 until calculateStoryViewWidth sets a value from 1 to 4 depending
     * on device and orientation.
     */
    private int maxItemsPerRow = 2;
    private DateFormat dateFormat;
    /**
     * Pixel width of one card, set only by calculateStoryViewWidth; it also drives the thumbnail
     * height.
     */
    private int storyWidth;
    private boolean tablet;
    private boolean bigTablet;
    private boolean landscape;
    public static final int HORIZONTAL_SPACING = 0;
    public static final int VERTICAL_SPACING = 0;
    /**
     * When set, the mirrored layouts are inflated and padding views go ahead of the cards instead
     * of after them.
     */
    private boolean rtl;

    public RelatedStoriesView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public RelatedStoriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }


    /**
     * The direction and device flags are read first because the layout choice depends on rtl; the
     * row lookups must follow the inflate call, which attaches the layout to this view.
     */
    private void initViews(Context context) {
        rtl = AppUtil.getCfg(context).serviceRtl();
        tablet = context.getResources().getBoolean(R.bool.is_tablet);
        landscape = AppUtil.getCfg(context).deviceLandscape();
        bigTablet = context.getResources().getBoolean(R.bool.is_big_tablet);
        LayoutInflater.from(context).inflate(rtl ?R.layout.li_related_stories_rtl: R.layout.li_related_stories, this, true);
        // The config lookup is skipped in the layout editor preview; when no custom typeface is
        // configured, no tag is stored.
        if (!isInEditMode()) {
            Typeface f = AppUtil.getCfg(context).serviceCustomTypeface();
            if (f != null) setTag(R.id.tag_custom_font, f);
        }
        wrapper = (LinearLayout) findViewById(R.id.related_stories_wrapper);
        firstRow = (LinearLayout) findViewById(R.id.related_stories_first_row);
        secondRow = (LinearLayout) findViewById(R.id.related_stories_second_row);
        thirdRow = (LinearLayout) findViewById(R.id.related_stories_third_row);
        // Style 3 is DateFormat.SHORT for both the date and the time, in the default locale.
        dateFormat = SimpleDateFormat.getDateTimeInstance(3, 3);

    }

    /**
     * Renders the stored stories into up to three rows.
     */
    public void addArticleViews(Activity activity) {

        // Works on a snapshot so the indices given as card tags refer to a fixed list.
        List<Contract.Story> stories = new ArrayList<Contract.Story>(this.stories);
        int rowCount = 0;
        int counter = 0;
        Contract.Story story;
        // First row: takes stories from index 0 until maxItemsPerRow cards are placed; the loop
        // keeps running over the rest but adds nothing more, and rowCount ends as the index of the
        // last card placed.
        for (int i = 0; i < stories.size(); i++) {
            if (counter < maxItemsPerRow) {
                story = stories.get(i);
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = li.inflate(rtl ? R.layout.li_story_rtl: R.layout.li_story, null);
                counter++;
                // The tag is the story's index in the snapshot, which lets the shared click
                // listener tell the cards apart.
                v.setTag(i);
                ImageView thumbnail = (ImageView) v.findViewById(R.id.li_story_thumbnail);
                // Thumbnail height is a 16:9 share of the card width less 16, rounded down in
                // steps of 16; for a card 330 wide, (314 / 16) * 9 = 19 * 9 = 171.
                thumbnail.getLayoutParams().height = ((storyWidth - 16) / 16) * 9;
                // The context cast is reached only for stories with a thumbnail URL.
                if (story.thumbnailUrl != null) {
                    ((ImageLoader.ImageLoaderHolder) context).getImageLoader().loadImage(thumbnail, story.thumbnailUrl, story.thumbnailFile);
                }
                FontableTextView title = (FontableTextView) v.findViewById(R.id.li_story_title);
                title.setText(story.title);
                FontableTextView pubDate = (FontableTextView) v.findViewById(R.id.li_story_pubDate);
                pubDate.setText(dateFormat.format(story.publicationDate));
                v.setOnClickListener(clickListener);
                v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_related_stories));
                v.setLayoutParams(new LinearLayout.LayoutParams(storyWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                // With fewer than three stories and more than one column, cards keep their fixed
                // width, so one or two cards do not stretch across the row; otherwise each card
                // takes an equal weighted share.
                if ((stories.size() < 3) && (maxItemsPerRow > 1) ) {
                    v.setLayoutParams(new LinearLayout.LayoutParams(storyWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                }

                firstRow.addView(v);
                rowCount = i;
            }
        }
        int numberOfItemsAdded = counter;
        //if fewer items were added than fit in the row, fill it with empty views
        if ((stories.size() >= 3) && (numberOfItemsAdded < maxItemsPerRow) ) {
            int itemsLeft = maxItemsPerRow - numberOfItemsAdded;
            for (int i = 0; i < itemsLeft; i++) {
                View empty = new View(context);
                empty.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                // In right-to-left mode the empty views are inserted at index 0, so the gap falls
                // on the opposite side from left-to-right mode.
                if (!rtl) {
                    firstRow.addView(empty);
                } else {
                    firstRow.addView(empty, 0);
                }
            }
        }
        firstRow.setVisibility(VISIBLE);
        // The second row starts just after the last first-row card; with two columns and two
        // stories, rowCount is 1 and 2 is not less than 2, so the row is skipped.
        if ((rowCount + 1) < stories.size()) {
            counter = 0;
            numberOfItemsAdded = 0;
            for (int i = rowCount + 1; i < stories.size(); i++) {
                if (counter < maxItemsPerRow) {
                    story = stories.get(i);
                    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = li.inflate(rtl ? R.layout.li_story_rtl: R.layout.li_story, null);
                    counter++;
                    v.setTag(i);
                    ImageView thumbnail = (ImageView) v.findViewById(R.id.li_story_thumbnail);
                    thumbnail.getLayoutParams().height = ((storyWidth - 16) / 16) * 9;
                    if (story.thumbnailUrl != null) {
                        ((ImageLoader.ImageLoaderHolder) context).getImageLoader().loadImage(thumbnail, story.thumbnailUrl, story.thumbnailFile);
                    }
                    FontableTextView title = (FontableTextView) v.findViewById(R.id.li_story_title);
                    title.setText(story.title);
                    FontableTextView pubDate = (FontableTextView) v.findViewById(R.id.li_story_pubDate);
                    pubDate.setText(dateFormat.format(story.publicationDate));
                    v.setOnClickListener(clickListener);
                    v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_related_stories));

                    // Cards in the second and third rows are always weighted, whatever the story
                    // count.
                    v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    secondRow.addView(v);
                    numberOfItemsAdded++;
                    rowCount = i;
                }
            }
            // Unlike the first row, padding here has no story count condition.
            if (numberOfItemsAdded < maxItemsPerRow) {
                int itemsLeft = maxItemsPerRow - numberOfItemsAdded;
                for (int i = 0; i < itemsLeft; i++) {
                    View empty = new View(context);
                    empty.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    if (!rtl) {
                        secondRow.addView(empty);
                    } else {
                        secondRow.addView(empty, 0);
                    }
                }
            }
            secondRow.setVisibility(VISIBLE);

        }
        //---------- third row-------------

        rowCount++;
        counter = 0;
        // rowCount was just advanced past the last card placed, so the third row starts at the
        // next unused story; when the second row was skipped, this index is already at least the
        // list size. With two columns and seven stories, the rows hold indices 0-1, 2-3 and 4-5,
        // and story 6 is not shown.
        if (rowCount < stories.size()) {

            numberOfItemsAdded = 0;
            for (int i = rowCount ; i < stories.size(); i++) {
                if (numberOfItemsAdded < maxItemsPerRow) {
                    story = stories.get(i);
                    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = li.inflate(rtl ? R.layout.li_story_rtl: R.layout.li_story, null);
                    v.setTag(i);
                    ImageView thumbnail = (ImageView) v.findViewById(R.id.li_story_thumbnail);
                    thumbnail.getLayoutParams().height = ((storyWidth - 16) / 16) * 9;
                    if (story.thumbnailUrl != null) {
                        ((ImageLoader.ImageLoaderHolder) context).getImageLoader().loadImage(thumbnail, story.thumbnailUrl, story.thumbnailFile);
                    }
                    FontableTextView title = (FontableTextView) v.findViewById(R.id.li_story_title);
                    title.setText(story.title);
                    FontableTextView pubDate = (FontableTextView) v.findViewById(R.id.li_story_pubDate);
                    pubDate.setText(dateFormat.format(story.publicationDate));
                    v.setOnClickListener(clickListener);
                    v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.selector_related_stories));
                    v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    thirdRow.addView(v);
                    numberOfItemsAdded++;
                    counter++;
                }
            }
            // counter and numberOfItemsAdded rise together in this row, so either one gives how
            // many cards it holds.
            if (counter < maxItemsPerRow) {
                int itemsLeft = maxItemsPerRow - counter;
                for (int i = 0; i < itemsLeft; i++) {
                    View empty = new View(context);
                    empty.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    if (!rtl) {
                        thirdRow.addView(empty);
                    } else {
                        thirdRow.addView(empty, 0);
                    }
                }
            }
            thirdRow.setVisibility(VISIBLE);
            invalidate();

        }


    }


    /**
     * Only stores the reference; nothing is drawn until addArticleViews runs.
     */
    public void addItems(List<Contract.Story> stories) {
        this.stories = stories;
    }
   
    /**
     * Keeps the listener for the story cards instead of passing it to the superclass, so taps on
     * this container itself are not reported.
     */
    @Override
    public void setOnClickListener(android.view.View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public int getMaxCountOfItemsInOneRow() {
        return maxItemsPerRow;
    }

    /**
     * Takes the parent's width in pixels; tablet landscape reserves a margin of 300 and every
     * other case 60. The half-width first guess is always overwritten, since the three branches
     * below cover every flag combination. For example, a phone in portrait with parent width 720
     * gets (720 - 60) / 2 = 330 per card, and a tablet in landscape at 1280 gets (1280 - 300) / 3
     * = 326.
     */
    public void calculateStoryViewWidth(int parentWidth) {      
        int margin = 60;
        if (tablet && landscape) {
            margin = 300;
        } else if ((tablet && !landscape && bigTablet) || (tablet && !landscape && !bigTablet) || (!tablet && landscape)) {
            margin = 60;
        } else {
            margin = 60;
        }
        int wrapperwidth = parentWidth;
        int availablewidth = wrapperwidth - margin;
        storyWidth = availablewidth / 2;


        // Big tablets take 3 columns in portrait and 4 in landscape; other tablets and phones take
        // 2 and 3.
        if (bigTablet) {
            //check orientation
            if (!landscape) {
                //portrait
                maxItemsPerRow = 3;
                storyWidth = availablewidth / maxItemsPerRow;
            } else {
                maxItemsPerRow = 4;
                storyWidth = availablewidth / maxItemsPerRow;
            }
        } else if (tablet && !bigTablet) {
            //check orientation
            if (!landscape) {
                //portrait
                maxItemsPerRow = 2;
                storyWidth = availablewidth / maxItemsPerRow;
            } else {
                maxItemsPerRow = 3;
                storyWidth = availablewidth / maxItemsPerRow;
            }
        } else if (!tablet) {
            //check orientation
            if (!landscape) {
                //portrait
                maxItemsPerRow = 2;
                storyWidth = availablewidth / maxItemsPerRow;
            } else {
                maxItemsPerRow = 3;
                storyWidth = availablewidth / maxItemsPerRow;
            }
            // Phones fall back to one full-width column when a card would be narrower than 100; a
            // portrait parent 250 wide gives (250 - 60) / 2 = 95, so the single card becomes 190
            // wide.
            if (storyWidth < 100) {
                maxItemsPerRow = 1;
                storyWidth = availablewidth;
            }

        }

    }
}
