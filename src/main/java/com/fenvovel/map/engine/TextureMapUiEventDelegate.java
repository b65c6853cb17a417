/*
 * Turns Android touch events on a map texture view into engine touch calls, map listener
 * notifications and annotation popups. onTouchEvent maps each MotionEvent to Begin, End or Move.
 * It handles one-pointer and multi-pointer events separately and sends engine calls through the
 * view's queueEvent. The isInMultiTouch flag is read and written only inside those queued
 * runnables, so single-touch engine events are dropped while a pinch is active there. The
 * GestureDetector gets only one-pointer events and supplies the tap, long-press and double-tap
 * callbacks. Tapping an annotation shows either a listener-supplied Popup or a Toast, and at most
 * one of each is held in m_popup and m_toast.
 */
package com.fenvovel.map.engine;

import android.location.Location;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.mapkit.Annotation;
import com.fenvovel.mapkit.MapViewEventListener;
import com.fenvovel.mapkit.Popup;

/**
 * Implements both listener interfaces so the single GestureDetector built in the constructor
 * reports taps and double taps back to this object.
 */
class TextureMapUiEventDelegate implements GestureDetector.OnGestureListener
        , GestureDetector.OnDoubleTapListener
{
    private GLMapTextureView mapTextureView;
    private TextureMapEngineDelegate mapEngineDelegate;

    private GestureDetector gestureDetector;
    /**
     * Pointer count of the previous event. A drop from more than one pointer to one marks the end
     * of a pinch.
     */
    private int lastPointCount;
    /**
     * Zoom level captured at each Begin. The End runnables compare the current zoom against it to
     * decide whether mapDidZoom is sent.
     */
    private float oldZoomLevel;
    /**
     * Last coordinates sent to the engine: pointer 0 here, and pointer 1 in the X1/Y1 pair. They
     * are used to close an engine gesture when the pointer count changes.
     */
    private int lastTouchX;
    private int lastTouchY;
    private int lastTouchX1;
    private int lastTouchY1;

    //for emulating single touch click event
    private int lastSingleTouchDownX;
    private int lastSingleTouchDownY;
    /**
     * Wall-clock time of the last single-pointer Begin, used for the 350 ms click window.
     */
    private long lastSingleTouchDownTime;
    /**
     * Popup currently shown through registerPopup, or null when none is shown.
     */
    private Popup m_popup = null;
    private Toast m_toast = null;
    public Popup getRegisteredPopup() { return m_popup; }
    public Toast getRegisteredToast() { return m_toast; }

    /**
     * Touched only inside queued runnables, so it follows the engine-side multi-touch state rather
     * than the UI-thread pointer count.
     */
    private boolean isInMultiTouch;

    TextureMapUiEventDelegate(GLMapTextureView mapTextureView, TextureMapEngineDelegate mapEngineDelegate)
    {
        this.mapTextureView = mapTextureView;
        this.mapEngineDelegate = mapEngineDelegate;
        this.gestureDetector = new GestureDetector(mapTextureView.getContext(), this);
        this.gestureDetector.setOnDoubleTapListener(this);
    }

    /**
     * Returns the GestureDetector's result for one-pointer events. It returns false for
     * multi-pointer events and for actions that map to Invalid.
     */
    public boolean onTouchEvent(MotionEvent e)
    {
        boolean result = false;
        MapViewEventListener.TouchEvent touchEvent = translateTouchAction(e);
        if(touchEvent == MapViewEventListener.TouchEvent.Invalid)
            return result;

        if(e.getPointerCount() == 1)
        {
            final int touchX = (int)e.getX();
            final int touchY = (int)e.getY();
            // When a pinch ends with one finger left, the multi-touch gesture is closed at its
            // last points and a new single touch begins at the remaining finger.
            if(lastPointCount > 1)
            {
                if(touchEvent == MapViewEventListener.TouchEvent.End || touchEvent == MapViewEventListener.TouchEvent.Move)
                {
                    handleMultiTouchEvent(MapViewEventListener.TouchEvent.End, lastTouchX, lastTouchY, lastTouchX1, lastTouchY1);
                    handleSingleTouchEngineEvent(MapViewEventListener.TouchEvent.Begin, touchX, touchY);
                }
            }

            //handle touch click Event;
            if(touchEvent == MapViewEventListener.TouchEvent.Begin || touchEvent == MapViewEventListener.TouchEvent.End)
            {
                if(touchEvent == MapViewEventListener.TouchEvent.Begin)
                {
                    lastSingleTouchDownX = (int)e.getX();
                    lastSingleTouchDownY = (int)e.getY();
                    lastSingleTouchDownTime = System.currentTimeMillis();
                }
                // A click is an ACTION_UP closer than 20 px to the down point and within 350 ms of
                // it. For example, a down at (100,100) and an up at (112,116) after 200 ms is
                // exactly 20 px away, so it is not a click.
                boolean isClick = e.getAction() == MotionEvent.ACTION_UP
                                    && (getDistance(touchX - lastSingleTouchDownX, touchY - lastSingleTouchDownY) < 20)
                                    && (System.currentTimeMillis() - lastSingleTouchDownTime < 350);
                // In this branch, any End that is not a click (an up that moved or took too long,
                // a cancel or an outside) is reported as Cancel.
                if(e.getAction() == MotionEvent.ACTION_DOWN || isClick)
                    handleSingleTouch(e, isClick ? Annotation.TouchType.Click : Annotation.TouchType.Down);
                else
                    handleSingleTouch(e, Annotation.TouchType.Cancel);

                if(touchEvent == MapViewEventListener.TouchEvent.Begin)
                {
                    oldZoomLevel = mapEngineDelegate.getZoomLevel();
                }

                // Sends mapDidZoom only when the zoom differs from the value captured at the
                // matching Begin.
                if(touchEvent == MapViewEventListener.TouchEvent.End)
                {
                    mapTextureView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if ((mapEngineDelegate.getZoomLevel() != oldZoomLevel) && mapTextureView.getMapListener() != null)
                                mapTextureView.getMapListener().mapDidZoom(mapEngineDelegate.getZoomLevel());
                        }
                    });
                }
            }

            handleSingleTouchEngineEvent(touchEvent, touchX, touchY);
            // Panning is reported only after the finger moves more than 8 px from the down point,
            // which is well inside the 20 px click radius.
            if(touchEvent == MapViewEventListener.TouchEvent.Move && mapTextureView.getMapListener() != null)
                if(getDistance(touchX - lastSingleTouchDownX, touchY - lastSingleTouchDownY) > 8)
                    mapTextureView.getMapListener().mapIsPanning();

            lastTouchX = touchX;
            lastTouchY = touchY;
            lastPointCount = e.getPointerCount();
            result = gestureDetector.onTouchEvent(e);
        }
        else
        {
            // A second finger arriving ends the engine's single-touch gesture at the last
            // single-pointer position, before the multi-touch Begin is queued.
            if(lastPointCount == 1 && touchEvent == MapViewEventListener.TouchEvent.Begin)
                handleSingleTouchEngineEvent(MapViewEventListener.TouchEvent.End, lastTouchX, lastTouchY);
            lastTouchX = (int)e.getX();
            // This branch reads pointers 0 and 1 only, so it assumes at least two pointers and
            // ignores any extra fingers.
            lastTouchX1 = (int)e.getX(1);
            lastTouchY = (int)e.getY();
            lastTouchY1 = (int)e.getY(1);
            if(touchEvent == MapViewEventListener.TouchEvent.Begin)
            {
                oldZoomLevel = mapEngineDelegate.getZoomLevel();

            }

            if(touchEvent == MapViewEventListener.TouchEvent.End)
            {
                mapTextureView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mapEngineDelegate.getZoomLevel() != oldZoomLevel && mapTextureView.getMapListener() != null)
                            mapTextureView.getMapListener().mapDidZoom(mapEngineDelegate.getZoomLevel());
                    }
                });
            }
            handleMultiTouchEvent(touchEvent, lastTouchX, lastTouchY, lastTouchX1, lastTouchY1);
            // Unlike the one-pointer case, every multi-pointer Move reports panning, with no
            // distance threshold.
            if(touchEvent == MapViewEventListener.TouchEvent.Move && mapTextureView.getMapListener() != null)
                mapTextureView.getMapListener().mapIsPanning();
            lastPointCount = e.getPointerCount();
        }
        return result;
    }

    /**
     * Dropped while the engine is in multi-touch mode. Otherwise it turns multi-touch mode off
     * before each single-touch call.
     */
    private void handleSingleTouchEngineEvent(final MapViewEventListener.TouchEvent touchEvent, final int touchX, final int touchY)
    {
        mapTextureView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(!isInMultiTouch)
                {
                    mapEngineDelegate.disableMultiTouchMode();
                    mapEngineDelegate.handleTouchEvent(touchEvent, touchX, touchY, 0.0f);
                }
            }
        });
    }

    /**
     * On Begin the flag is set before forwarding, so the Begin itself reaches the engine. On End
     * the event is forwarded first and the flag cleared afterwards. Any other event that arrives
     * while the flag is false is dropped.
     */
    private void handleMultiTouchEvent(final MapViewEventListener.TouchEvent touchEvent, final int x1, final int y1, final int x2, final int y2)
    {
        mapTextureView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(touchEvent == MapViewEventListener.TouchEvent.Begin)
                {
                    isInMultiTouch = true;
                    mapEngineDelegate.enableMultiTouchMode();
                }

                if(isInMultiTouch)
                    mapEngineDelegate.handleMultiTouchEvent(touchEvent, x1, y1, x2, y2);


                if(touchEvent == MapViewEventListener.TouchEvent.End)
                {
                    isInMultiTouch = false;
                }
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Scroll and fling are consumed without action, because panning is driven by the engine events
     * queued from onTouchEvent.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    /**
     * Reports a long press as a tap with longPress set to true. It is suppressed during
     * multi-touch and converts the view coordinates to a Location.
     */
    @Override
    public void onLongPress(final MotionEvent e) {
        mapTextureView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mapTextureView.getMapListener() != null && !isInMultiTouch)
                {
                    Location location = mapTextureView.getLatLon((int) e.getX(), (int) e.getY());
                    boolean longPress = true;
                    mapTextureView.getMapListener().mapWasTappedAtLocation(location, longPress);
                }
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * GestureDetector calls this only after the double-tap timeout passes without a second tap, so
     * a double-tap zoom never also produces a single tap.
     */
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        mapTextureView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mapTextureView.getMapListener() != null && !isInMultiTouch)
                {
                    Location location = mapTextureView.getLatLon((int) e.getX(), (int) e.getY());
                    boolean longPress = false;
                    mapTextureView.getMapListener().mapWasTappedAtLocation(location, longPress);
                }
            }
        });
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // When the second tap of a double tap finishes, the map is centred on the tapped point and
        // the zoom level is raised by one.
        if(e.getAction() == MotionEvent.ACTION_UP
                || e.getAction() == MotionEvent.ACTION_CANCEL
                || e.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            mapTextureView.moveTo(mapTextureView.getLatLon((int)e.getX(), (int)e.getY()));
            mapTextureView.setZoomLevel(mapTextureView.getZoomLevel() + 1, true);
        }
        return true;
    }

    /**
     * Only Down does any work in the delayed branch: a hit test that leads to a popup, a toast or
     * a traffic-incident popup. Click and Cancel pass through the same thread and queue, but the
     * runnable does nothing for them.
     */
    private void handleSingleTouch(MotionEvent touch, final Annotation.TouchType touchType)
    {
        // The lookup runs later, after the framework has recycled the touch, so it reads a copy.
        final MotionEvent event = MotionEvent.obtain(touch);
        if(touchType == Annotation.TouchType.Click || touchType == Annotation.TouchType.Cancel || touchType == Annotation.TouchType.Down)
        {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt is swallowed, so the hit test is still queued, only with a
                        // shorter wait.
                        Thread.sleep(50);
                    } catch (InterruptedException e){}
                    mapTextureView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if(mapTextureView.getMapListener() != null && touchType == Annotation.TouchType.Down)
                            {
                                int[] location = new int[2];
                                mapTextureView.getLocationOnScreen(location);
                                // Hit tests use the event's screen position minus the view's
                                // on-screen offset.
                                final Annotation mapAnnotation = mapEngineDelegate.setHighlightAnnotation((int)event.getRawX() - location[0], (int)event.getRawY() - location[1],
                                        touchType);
                                if(mapAnnotation != null)
                                {
                                    final Location loc = mapAnnotation.getLocation();
                                    // Toast and popup work is posted to the view's UI thread
                                    // because it shows Android widgets.
                                    mapTextureView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m_toast != null) {
                                                m_toast.cancel();
                                                m_toast = null;
                                            }
                                            int[] screenPos = new int[2];
                                            // Projects the annotation's own location rather than
                                            // the touch point. The y value is then flipped against
                                            // the view height: with a height of 800, a projected y
                                            // of 300 becomes 500.
                                            boolean convertResult = mapEngineDelegate.worldToViewPort(loc , screenPos);
                                            screenPos[1] = mapTextureView.getHeight() - screenPos[1];
                                            Popup popup = mapTextureView.getMapListener().annotationWasTapped(mapAnnotation);
                                            // A Popup is shown only if the listener returned one
                                            // and the projection succeeded. Otherwise the
                                            // annotation's text appears as a bottom Toast, but
                                            // only when that text is non-empty and the projection
                                            // succeeded.
                                            if (popup != null && convertResult) {
                                                registerPopup(popup, screenPos);
                                            } else {
                                                String popupText = mapAnnotation.getPopupText();
                                                if (popupText != null && popupText.length() > 0 && convertResult) {
                                                    m_toast = Toast.makeText(mapTextureView.getContext(), popupText, Toast.LENGTH_LONG);
                                                    m_toast.setGravity(Gravity.BOTTOM, 0, 0);
                                                    m_toast.show();
                                                }
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    //no annotation was clicked. Check Traffic incident item
                                    final GLEngineJNI.AnnotationSearchResult.TrafficPickable trafficPickable =
                                                                    mapEngineDelegate.getClickedTrafficPickable((int)event.getRawX() - location[0], (int)event.getRawY() - location[1]);

                                    // Captured as final locals so the posted runnable can anchor
                                    // the traffic popup at the touch point.
                                    final int screenXPos = (int)event.getRawX() - location[0];
                                    final int screenYPos = (int)event.getRawY() - location[1];
                                    if(trafficPickable != null)
                                    {
                                       mapTextureView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(m_toast != null) {
                                                    m_toast.cancel();
                                                    m_toast = null;
                                                }

                                                Popup popup = mapTextureView.getMapListener().trafficIncidentTappedAtCrossStreet(trafficPickable.firstCrossStreet, trafficPickable.message);
                                                if(popup != null) {
                                                    int[] screenPos = new int[2];
                                                    screenPos[0] = screenXPos;
                                                    // The traffic popup is anchored at the touch point,
                                                    // with y flipped against the view height in the same
                                                    // way as the annotation case.
                                                    screenPos[1] = mapTextureView.getHeight() - screenYPos;
                                                    registerPopup(popup, screenPos);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            });
            t.start();
        }
        else
        {
            mapTextureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    mapTextureView.getLocationOnScreen(location);
                    mapEngineDelegate.setHighlightAnnotation((int)event.getRawX() - location[0], (int)event.getRawY() - location[1], touchType);
                }
            });
        }
    }

    /**
     * Euclidean length of the offset, so (3,4) gives 5.
     */
    private float getDistance(int deltaX, int deltaY) {
        deltaX = Math.abs(deltaX);
        deltaY = Math.abs(deltaY);
        return (float)Math.sqrt(Math.pow(deltaX, 2)+Math.pow(deltaY, 2));
    }

    /**
     * POINTER_DOWN and POINTER_UP map to Begin and End just like the primary pointer. Any other
     * action, such as hover, maps to Invalid and is ignored by onTouchEvent.
     */
    private MapViewEventListener.TouchEvent translateTouchAction(MotionEvent event)
    {
        MapViewEventListener.TouchEvent touchEvent = MapViewEventListener.TouchEvent.Invalid;
        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touchEvent = MapViewEventListener.TouchEvent.Begin;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP:
                touchEvent = MapViewEventListener.TouchEvent.End;
                break;

            case MotionEvent.ACTION_MOVE:
                touchEvent = MapViewEventListener.TouchEvent.Move;
                break;

            default:break;
        }
        return touchEvent;
    }

    /**
     * Dismisses any current popup first, so only one is ever held. Passing null just clears the
     * current one.
     */
    public void registerPopup(Popup popup, int[] screenLoc)
    {
        removePopup();
        if(popup != null) {
            popup.show(screenLoc);
            m_popup = popup;
        }
    }
    public void removePopup()
    {
        if(m_popup != null)
        {
            m_popup.dismiss();
            m_popup = null;
        }
    }
}
