/*
 * Builds a modal list popup for an overflow menu whose entries depend on the requested menu
 * resource id and on current app state. The private constructor picks the item list, wraps it in
 * an adapter, sizes the popup to half the display width and installs a click listener that is
 * given this menu. Callers of buildPopupMenu get back only the popup window. The static accessors
 * give outside code read access to the menu's adapter, popup and callback, and each OverflowItem
 * keeps a back-reference to the menu that created it.
 */
package org.pritetix.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;

import gov.bbg.rfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pritetix.app.AppUtil;
import org.pritetix.ui.widget.IcsListPopupWindow;

import unnamed.OverflowItemClickListener;
import unnamed.OverflowListAdapter;

public class OverflowPopupMenu {
    
    private OverflowListAdapter adapter;
    private IcsListPopupWindow popupWindow;
    /**
     * Callback for the chosen entry; this class only stores it and returns it from getListener.
     */
    private OnOverflowClickListener listener;
    
    public static interface OnOverflowClickListener {
        /**
         * Implemented by the caller to act on the selected entry, whose id is one of the
         * R.id.menu_* values set in the constructor.
         */
        boolean onOverflowClickSelected(OverflowItem item);
    }
    
    public static class OverflowItem {
        
        final OverflowPopupMenu menu;
        
        public String title;
        /**
         * Identifies the entry, such as R.id.menu_share; within one list each branch adds distinct
         * ids.
         */
        public int id;
        
        public OverflowItem(OverflowPopupMenu menu, int id, String title) {
            this.menu = menu;
            this.id = id;
            this.title = title;
        }
    }
    
    /**
     * The OverflowPopupMenu object is handed to its adapter and click listener, so the caller
     * needs no reference to it.
     */
    public static IcsListPopupWindow buildPopupMenu(Context context, OnOverflowClickListener listener, int overflowResId) {
        OverflowPopupMenu overflow = new OverflowPopupMenu(context, listener, overflowResId);
        return overflow.popupWindow;
    }
    
    private OverflowPopupMenu(Context context, OnOverflowClickListener listener, int overflowResId) {
        this.listener = listener;
        
        List<OverflowItem> items;
        
        String title;
        // The first home entry toggles: while the sync manager reports it has started, the stop
        // entry replaces the reload entry. Exactly one of the two appears, followed by seven fixed
        // entries, for eight in all.
        switch (overflowResId) {
            case R.menu.menu_home_overflow:
                items = new ArrayList<OverflowItem>();
                if (AppUtil.getSyncManager(context).isStarted()) {
                    title = context.getString(R.string.lbl_stop_reload);
                    items.add(new OverflowItem(this, R.id.menu_stop_sync, title));
                } else {
                    title = context.getString(R.string.lbl_reload);
                    items.add(new OverflowItem(this, R.id.menu_sync, title));
                }
                title = context.getString(R.string.lbl_share);
                items.add(new OverflowItem(this, R.id.menu_share, title));
                title = context.getString(R.string.lbl_settings);
                items.add(new OverflowItem(this, R.id.menu_settings, title));
                title = context.getString(R.string.lbl_feedback);
                items.add(new OverflowItem(this, R.id.menu_feedback, title));
                title = context.getString(R.string.lbl_bug);
                items.add(new OverflowItem(this, R.id.menu_bug, title));
                title = context.getString(R.string.lbl_about);
                items.add(new OverflowItem(this, R.id.menu_about, title));
                title = context.getString(R.string.lbl_terms_of_use);
                items.add(new OverflowItem(this, R.id.menu_terms, title));
                title = context.getString(R.string.lbl_privacy);
                items.add(new OverflowItem(this, R.id.menu_privacy, title));
                break;
                
            case R.menu.menu_article_overflow:
                items = new ArrayList<OverflowItem>();
                int articleFontSize = AppUtil.getCfg(context).userArticleFontSize();
                // Font size is treated as a 1 to 5 scale: at 5 only decrease appears, at 1 only
                // increase, and at 3 both appear with increase first. A value outside the range
                // still yields one entry; for example, 7 gives only decrease.
                if (articleFontSize < 5) {
                    title = context.getString(R.string.lbl_increase_font);
                    items.add(new OverflowItem(this, R.id.menu_font_increase, title));
                }
                if (articleFontSize > 1) {
                    title = context.getString(R.string.lbl_decrease_font);
                    items.add(new OverflowItem(this, R.id.menu_font_decrease, title));
                }
                break;
            
            default:
                // Any other resource id gives an empty, immutable list, so the popup opens with no
                // rows.
                items = Collections.emptyList();
                break;
        }
        
        adapter = new OverflowListAdapter(this, context, items);
        
        popupWindow = new IcsListPopupWindow(context);
        final Drawable bg = context.getResources().getDrawable(R.drawable.ab_stacked_solid);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.setAdapter(adapter);
        
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here. A 1080-pixel-wide display gives a 540-pixel content width.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        popupWindow.setContentWidth(width / 2);
        
        popupWindow.setModal(true);
        
        // Item clicks go to a listener built around this menu, which can reach the callback
        // through getListener.
        popupWindow.setOnItemClickListener(new OverflowItemClickListener(this));
    }
    
    /**
     * These static accessors take the menu as an argument and expose its private fields to code
     * outside this class.
     */
    public static OverflowListAdapter getAdapter(OverflowPopupMenu overflowPopupMenu) {
        return overflowPopupMenu.adapter;
    }

    public static IcsListPopupWindow getPopupWindow(OverflowPopupMenu overflowPopupMenu) {
        return overflowPopupMenu.popupWindow;
    }

    public static OnOverflowClickListener getListener(OverflowPopupMenu overflowPopupMenu) {
        return overflowPopupMenu.listener;
    }
}
