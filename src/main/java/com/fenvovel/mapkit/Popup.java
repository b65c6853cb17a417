package com.fenvovel.mapkit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A class describes a popup view.
 * User must develop their own popup view and wrap it to a popup instance then use with map view
 */
public class Popup {
	/**
	 * parent instance of the popup
	 */
    private ViewGroup m_parent = null;
    
    /**
     * view instance to be displayed
     */
    private View m_view = null;
    
    /**
     * flag to indicate if screen point is locked. 
     * Lock = true, the popup will be displayed reside the parent view
     * Lock = false, which means popup can be displayed at positions where intersect or outside the parent view
     */
    private boolean screenLocked = false;
    
    /**
     * view width
     */
    private int m_popupWidth = 0;
    
    /**
     * view height
     */
    private int m_popupHeight = 0;
    
    /**
     * popup x offset from the position it is added 
     */
    public int offsetX = 0;
    
    /**
     * popup y offset from the position it is added 
     */
    public int offsetY = 0;
    
    /**
     * annotation that the popup associates with
     */
    public Annotation annotation = null;
    
    /**
     * default constructor
     * @param parent ViewGroup instance to which the view be added
     * @param view instance to show
     * @param width view width
     * @param height view height
     */
    public Popup(ViewGroup parent, View view, int width, int height) {
        m_view = view;
        m_parent = parent;
        m_popupWidth = width;
        m_popupHeight = height;
    }

    /**
     * method to show popup
     * @param screenPoint point to be added to
     */
    public void show(int [] screenPoint) {

        // Adds the view only while it has no parent, so calling show again does nothing until
        // dismiss removes it.
        if (m_view != null && m_parent != null && m_view.getParent() == null ) {

            // Centers the popup on the point, then adds the offsets. Example: point (200, 300),
            // size 100x40 and zero offsets give x=150, y=280.
            int x = offsetX + screenPoint[0] - m_popupWidth / 2;
            int y = offsetY + screenPoint[1] - m_popupHeight / 2;

            if (screenLocked) {
                // min is applied before max, so a popup wider than its parent ends at 0. Example:
                // parent width 480, popup width 100 and x=420 give 380.
                x = Math.max (Math.min (x, m_parent.getWidth() - m_popupWidth), 0);
                y = Math.max (Math.min (y, m_parent.getHeight() - m_popupHeight), 0);
            }

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(m_popupWidth, m_popupHeight);
            layoutParams.setMargins(x, y, x + m_popupWidth,
                    y + m_popupHeight);
            m_parent.addView(m_view, layoutParams);
        }
    }

    /**
     * method to update view position
     * @param screenPoint new view position
     */
    public void update(final int [] screenPoint) {

        if (m_view == null || m_parent == null)
            return;
        
        // Runs later on the view's queue, so screenPoint, the offsets and screenLocked are read at
        // run time, not when update is called.
        m_view.post(new Runnable() {
            public void run() {

                int x = offsetX + screenPoint[0] - m_popupWidth / 2;
                int y = offsetY + screenPoint[1] - m_popupHeight / 2;

                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(m_popupWidth, m_popupHeight);


                if (screenLocked) {
                    x = Math.max (Math.min (x, m_parent.getWidth() - m_popupWidth), 0);
                    y = Math.max (Math.min (y, m_parent.getHeight() - m_popupHeight), 0);
                }

                layoutParams.setMargins(x, y, x + m_popupWidth,
                        y + m_popupHeight);

                // Only moves the view and never attaches it, so nothing appears unless show has
                // already added it.
                m_view.setLayoutParams(layoutParams);
            }
        });
    }
    
    /**
     * method to remove the popup
     */
    public void dismiss()
    {
        // Removes the view only while it is attached, so a second dismiss does nothing.
        if (m_view != null && m_parent != null && m_view.getParent() != null) {
            m_parent.removeView(m_view);
        }
    }

    /**
     * set whether the popup is kept inside the parent view
     * @param screenLocked screenLocked flag
     */
    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }
    
    /**
     * API to change view visibility
     * @param visibility visibility of view to be set
     */
    public void setVisibility(int visibility)
    {
    	if (m_view != null) {
    		m_view.setVisibility(visibility);
    	}
    }
}
