/*
 * Sizes the view to a height of nine sixteenths of the width-spec size plus vertical padding
 * whenever a drawable is set; without a drawable it measures as a normal ImageView.
 */
package org.pritetix.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image view which always remains at 16:9 aspect ratio.
 *
 */
public class AspectRatio16to9ImageView extends ImageView {

    public AspectRatio16to9ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        Drawable d = getDrawable();
        if (d != null) {
            // ceil not round
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            
            // A width of 100 gives 100 / 16 * 9 = 56.25, which is raised to 57 before the padding
            // is added.
            int height = (int) Math.ceil(width / 16.0f * 9.0f) + getPaddingTop() + getPaddingBottom();
            
            // getMinimumHeight is available from API 16, so older versions skip the minimum-height
            // floor.
            if (Build.VERSION.SDK_INT >= 16) {
                height = height < getMinimumHeight() ? getMinimumHeight() : height;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    private int maxHeight;

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
    
}
