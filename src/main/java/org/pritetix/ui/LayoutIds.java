/*
 * Holds constant arrays of view ids, one per public field. Entries come from the app's R.id, from
 * the platform's android.R.id, or in a few fields from raw integer literals. Several fields hold
 * identical contents.
 */
package org.pritetix.ui;

import gov.bbg.rfa.R;

public class LayoutIds {
    /**
     * Holds one id, the empty-results view.
     */
    public static final int[] search = new int[] 
    		{
    			R.id.search_results_empty_list
    		};
    
    /**
     * Holds the same single id as li_headlines.
     */
    public static final int[] li_article = new int[] 
    		{
    			R.id.li_headlines
    		};
    
    public static final int[] li_program = new int[] 
    		{
    			R.id.li_program_date, R.id.li_program_title
    		};
    
    /**
     * Its single literal is also the first entry of pagetitle_advanced.
     */
    public static final int[] pagetitle_simple = new int[] 
    		{
    			2131624450
    		};
    
    public static final int[] f_datepicker = new int[] 
    		{
    			R.id.datepicker, R.id.time_value
    		};
    
    public static final int[] page_photogallery = new int[] 
    		{
    			R.id.caption_text, R.id.photo_count
    		};
    
    public static final int[] f_program = new int[] 
    		{
    			R.id.program_picture, R.id.program_title, R.id.program_subscribe
    		};
    
    public static final int[] f_audio_player_collapsed = new int[] 
    		{
    			R.id.audioplayer_playbutton_collapsed
    		};
    
    /**
     * Holds the same single id as list_view.
     */
    public static final int[] pager_web_title = new int[] 
    		{
    			R.id.web_view
    		};
    
    public static final int[] list_view = new int[] 
    		{
    			R.id.web_view
    		};
    
    public static final int[] f_clip = new int[] 
    		{
    			R.id.clip_picture, R.id.clip_subscribe
    		};
    
    /**
     * Holds a raw integer literal rather than an R constant.
     */
    public static final int[] li_simple = new int[] 
    		{
    			2131624377
    		};
    
    public static final int[] f_audio_player_expanded = new int[] 
    		{
    			R.id.audioplayer_title, R.id.audioplayer_playbutton, R.id.audioplayer_subscribe
    		};
    
    public static final int[] f_live_radio = new int[] 
    		{
    			R.id.live_radio_header, R.id.live_radio_picture, R.id.live_radio_expand
    		};
    
    public static final int[] f_audio_record = new int[] 
    		{
    			R.id.recorder_titile, R.id.recorder_text, R.id.recorder_duration_indicator, R.id.recorder_duration, R.id.recorder_play_button
    		};
    
    /**
     * Both navigation arrays hold only the platform's text1 id.
     */
    public static final int[] navigation_dropdown = new int[] 
    		{
    			android.R.id.text1
    		};
    
    /**
     * Holds a raw integer literal rather than an R constant.
     */
    public static final int[] li_clip = new int[] 
    		{
    			2131624341
    		};
    
    /**
     * Refers to R.id.webview, a different constant from the R.id.web_view used above.
     */
    public static final int[] f_image = new int[] 
    		{
    			R.id.webview
    		};
    
    public static final int[] f_news_cast = new int[] 
    		{
    			R.id.news_cast_listview
    		};
    
    /**
     * The largest table, with six ids.
     */
    public static final int[] a_upload = new int[] 
    		{
    			R.id.upload_topic, R.id.error_indikator, R.id.file_indikator, R.id.progress_indikator, R.id.permission_link, R.id.submit_button
    		};
    
    public static final int[] li_headlines = new int[] 
    		{
    			R.id.li_headlines
    		};
    
    public static final int[] navigation_selected = new int[] 
    		{
    			android.R.id.text1
    		};
    
    public static final int[] li_header = new int[] 
    		{
    			R.id.gi_header
    		};
    
    public static final int[] li_category_edit = new int[] 
    		{
    			R.id.li_category_edit
    		};
    
    /**
     * Two raw literals, the first shared with pagetitle_simple.
     */
    public static final int[] pagetitle_advanced = new int[] 
    		{
    			2131624450, 2131624452
    		};
    
    public static final int[] li_share_menu = new int[] 
    		{
    			R.id.li_share_menu
    		};
    
    public static final int[] touchablepager = new int[] 
    		{
    			R.id.touch_pager
    		};
    
    public static final int[] gi_headlines_multimedia = new int[] 
    		{
    			R.id.mm_desc
    		};
    
    public static final int[] act_upload_form = new int[] 
    		{
    			R.id.upload_figure, R.id.figure_info, R.id.upload_text, R.id.upload_text_hint
    		};
    
    /**
     * Holds R.id.li_clip even though the field is named for multimedia.
     */
    public static final int[] li_multimedia = new int[] 
    		{
    			R.id.li_clip
    		};
    
}
