/*
 * Builds a modal list popup of the apps that can handle a share intent, listing either all of them
 * or only the most used. The constructor queries the share targets, wraps them in a share adapter,
 * sizes the popup to half the display width and installs a click listener that gets this menu, the
 * context and the same intent. PopupMenuItem holds one target's icon, label and package.
 * getShareItems runs the full query without building any popup.
 */
package org.pritetix.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Display;

import gov.bbg.rfa.R;

import java.util.ArrayList;

import org.pritetix.ui.SimpleListAdapter;
import org.pritetix.ui.widget.IcsListPopupWindow;
import org.pritetix.util.ShareUtil;

import unnamed.ShareItemClickListener;
import unnamed.ShareListAdapter;

public class SharePopupMenu {
    
    private IcsListPopupWindow popupWindow;
    private SimpleListAdapter<PopupMenuItem> adapter;
    
    public static class PopupMenuItem {
        
        public Drawable iconRes;
        public String name;
        public String packageName;
        
        public PopupMenuItem(Drawable iconRes, String name, String packageName) {
            this.iconRes = iconRes;
            this.name = name;
            this.packageName = packageName;
        }

        /**
         * Equality and hash use only name, so two targets with the same label but different
         * packages count as equal. A null name hashes to 31 * 1 + 0 = 31 and equals only another
         * null name.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PopupMenuItem other = (PopupMenuItem) obj;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }
    }
    
    public static ArrayList<PopupMenuItem> getShareItems(Context context, Intent shareIntent) {
        return queryShares(context, false, shareIntent);
    }
    
    /**
     * The flag chooses between the three-most-used query and the full query; both receive the same
     * intent.
     */
    private static ArrayList<PopupMenuItem> queryShares(Context context, boolean mostUsedOnly, Intent shareIntent) {
        return mostUsedOnly 
                    ? ShareUtil.getThreeMostUsedShares(context, shareIntent) 
                    : ShareUtil.getAllShares(context, shareIntent);
    }
    
    public SharePopupMenu(Context context, boolean mostUsedOnly, Intent shareIntent) {
        popupWindow = new IcsListPopupWindow(context);
        
        ArrayList<PopupMenuItem> items = queryShares(context, mostUsedOnly, shareIntent);
        
        adapter = new ShareListAdapter(this, context, items);
        
        Drawable bg = context.getResources().getDrawable(R.drawable.ab_stacked_solid);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.setAdapter(adapter);
        
        // As in the overflow menu, the context must be an Activity. The width is half the display,
        // for example 360 on a 720-pixel screen.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        popupWindow.setContentWidth(width / 2);
        
        popupWindow.setModal(true);
        
        // The listener receives the original intent, so picking a row acts on the same intent that
        // was queried.
        popupWindow.setOnItemClickListener(new ShareItemClickListener(this, context, shareIntent));
    }
    
    public IcsListPopupWindow getPopupMenu() {
        return popupWindow;
    }
    
    /**
     * Returns the raw type, so callers get an unchecked SimpleListAdapter rather than one typed to
     * PopupMenuItem.
     */
    public static SimpleListAdapter getAdapter(SharePopupMenu sharePopupMenu) {
        return sharePopupMenu.adapter;
    }

    public static IcsListPopupWindow getPopupWindow(SharePopupMenu sharePopupMenu) {
        return sharePopupMenu.popupWindow;
    }
}
