/*
 * Makes a list row that slides left to reveal a delete area. Its single LinearLayout child holds a
 * content view stretched to the screen width and a 150-pixel menu view. When the finger lifts, the
 * row snaps fully open or closed, depending on how far it has been scrolled.
 */
package com.dallavan.healthtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HDeleteScrollView extends HorizontalScrollView{

	
	/**
	 * Width of the revealed area in pixels; half of it is the snap threshold.
	 */
	private int deleteWidth = 150;
	private int screenWidth ;
	private int snapThreshold ;
	private boolean laidOut = false;
	
	public HDeleteScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
	}
    @Override     
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {     
        
    	// Child widths are set only until the first changed layout. The view expects child 0 to be
    	// a LinearLayout whose first two children are ViewGroups.
    	if(!laidOut){
    		LinearLayout wrapper = (LinearLayout) getChildAt(0);
    		ViewGroup content = (ViewGroup) wrapper.getChildAt(0);
    		ViewGroup menu = (ViewGroup) wrapper.getChildAt(1);
    		snapThreshold = deleteWidth /2;
            content.getLayoutParams().width = screenWidth;
            menu.getLayoutParams().width = deleteWidth;
        }
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);     
    	
    }
    @Override     
    protected void onLayout(boolean changed, int l, int t, int r, int b) {     
        super.onLayout(changed, l, t, r, b);    
        // On a size change the row resets to closed, and later measures skip the resizing.
        if (changed){   
            this.scrollTo(0, 0);  
            laidOut = true;
        }    
    }  
    @Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        // on release, snap either fully open (delete area shown) or closed
        if (ev.getAction() == MotionEvent.ACTION_UP) {  
            int scrollX = this.getScrollX();  
            // With deleteWidth 150 the threshold is 75: a release at scrollX 80 opens the row,
            // while one at 60 closes it.
            if (scrollX > snapThreshold) {  
                this.smoothScrollTo(screenWidth - deleteWidth, 0);  
            } else {  
            	this.smoothScrollTo(0, 0);  
            }  
            // Consuming ACTION_UP stops the base class's fling handling, so only the snap scroll
            // runs.
            return true;  
        }  
        return super.onTouchEvent(ev);  
    }  
    

}
