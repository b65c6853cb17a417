/*
 * Turns Android touch input on the map view into map engine calls and listener callbacks.
 * onTouchEvent splits each MotionEvent by pointer count: one-pointer events go to the engine's
 * single touch handler, to the annotation lookup and to the GestureDetector, while two-pointer
 * events go to the engine's multi touch handler. Engine work is deferred through the view's
 * queueEvent, and handleSingleTouch shows popups and toasts from Runnables given to post. The
 * isInMultiTouch flag is set and cleared only inside queued Runnables, and it mutes single touch,
 * tap and long press handling while a multi touch gesture is open. At most one popup and one toast
 * are kept, and each is dismissed before its replacement is shown.
 */
package com.fenvovel.map.engine;

import android.location.Location;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenvovel.app.android.jni.GLEngineJNI.AnnotationSearchResult.TrafficPickable;
import com.fenvovel.mapkit.Annotation;
import com.fenvovel.mapkit.Annotation.TouchType;
import com.fenvovel.mapkit.MapViewEventListener.TouchEvent;
import com.fenvovel.mapkit.Popup;

class MapUiEventDelegate implements OnGestureListener, OnDoubleTapListener {
	private GLMapSurfaceView mapSurfaceView;
	private MapEngineDelegate mapEngineDelegate;

	/**
	 * True from a multi touch Begin to its End, as seen by the queued Runnables; single touch
	 * events, taps and long presses are dropped while it is set.
	 */
	private boolean isInMultiTouch;
	private int lastTouchX;
	/**
	 * lastTouchX1 and lastTouchY1 hold the second pointer's position from the last two-pointer
	 * event, so the multi touch End sent when a finger lifts can reuse them.
	 */
	private int lastTouchX1;
	private int lastTouchY;
	private int lastTouchY1;
	/**
	 * Zoom level read at each Begin; at End it decides whether mapDidZoom fires.
	 */
	private float oldZoomLevel;
	/**
	 * Pointer count of the previous accepted event, used to detect a switch between one and two
	 * pointers.
	 */
	private int lastPointCount;
	/**
	 * Position and time of the latest one-pointer Begin; the click test and the pan threshold both
	 * measure from here.
	 */
	private int lastSingleTouchDownX;
	private int lastSingleTouchDownY;
	private long lastSingleTouchDownTime;

	private GestureDetector gestureDetector;
	private Popup m_popup = null;
	private Toast m_toast = null;
	
	MapUiEventDelegate(GLMapSurfaceView mapSurfaceView, MapEngineDelegate mapEngineDelegate) {
		this.mapSurfaceView = mapSurfaceView;
		this.mapEngineDelegate = mapEngineDelegate;
		// Passing this as both listener and double tap listener routes every detector callback
		// back into this class.
		gestureDetector = new GestureDetector(mapSurfaceView.getContext(), this);

		gestureDetector.setOnDoubleTapListener(this);
	}

	/**
	 * Return the popup set by an annotation popup
	 * @return the registered popup
	 */
	public Popup getRegisteredPopup( )
	{
		return m_popup;
	}
	public Toast getRegisteredToast( )
	{
		return m_toast;
	}

	
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result = false;
		final TouchEvent touchEvent = translateTouchAction(event);

		if (touchEvent != TouchEvent.Invalid) {
			// Only events with exactly one pointer take this branch; any other count goes to the
			// multi touch branch, which reads pointers 0 and 1 only.
			if (event.getPointerCount() == 1) {
				final int touchX = (int) event.getX();
				final int touchY = (int) event.getY();

				// lastPointCount above 1 means the previous event had several pointers, so the
				// engine leaves multi touch and gets a fresh single touch Begin before this event
				// is handled.
				if (lastPointCount > 1 && (touchEvent == TouchEvent.End || touchEvent == TouchEvent.Move)) {
					// If multi touch ended with one point remaining, we send end multi touch event first
					handleMultiTouchEvent(TouchEvent.End, lastTouchX, lastTouchY, lastTouchX1, lastTouchY1);

					// We also sent a single touch begin at the point that remained in multi touch
					handleSingleTouchEngineEvent(TouchEvent.Begin, touchX, touchY);
				}

				if (touchEvent == TouchEvent.Begin || touchEvent == TouchEvent.End) {
					if (touchEvent == TouchEvent.Begin) {
						lastSingleTouchDownX = (int) event.getX();
						lastSingleTouchDownY = (int) event.getY();
						lastSingleTouchDownTime = System.currentTimeMillis();
					}

					// We know it is not a long press if it has only one touch down and one touch up in
					// a certain time span and within a certain distance
					final boolean isClick =
							(event.getAction() == MotionEvent.ACTION_UP &&
									getDistance(touchX - lastSingleTouchDownX, touchY
											- lastSingleTouchDownY) < 20 &&
									System.currentTimeMillis() - lastSingleTouchDownTime < 350l);
					// A click needs an up within 20 px and 350 ms of the down: a down at (100,100)
					// and an up at (112,116) after 200 ms give a distance of exactly 20, which is
					// not below 20, so it is sent as Cancel.
					if (event.getAction() == MotionEvent.ACTION_DOWN || isClick) {
						handleSingleTouch(event, isClick ? TouchType.Click: TouchType.Down);
					}
					else
					{
						handleSingleTouch(event,TouchType.Cancel) ;
					}

					if (touchEvent == TouchEvent.Begin) {
						oldZoomLevel = mapEngineDelegate.getZoomLevel();
					}

					if (touchEvent == TouchEvent.End) {
						// The zoom comparison runs inside the queued Runnable: Begin at zoom 12
						// and a reading of 13 report mapDidZoom(13), while an unchanged 12 reports
						// nothing.
						mapSurfaceView.queueEvent(new Runnable() {
							public void run() {
								if (mapEngineDelegate.getZoomLevel() != oldZoomLevel) {
									if ( mapSurfaceView.getMapListener() != null) {
										mapSurfaceView.getMapListener().mapDidZoom(mapEngineDelegate.getZoomLevel());
									}
								}
							}
						});
					}
				}

				// Every one-pointer event, whether Begin, Move or End, is forwarded to the engine
				// after the click handling above.
				handleSingleTouchEngineEvent(touchEvent, touchX, touchY);

				if (touchEvent == TouchEvent.Move && mapSurfaceView.getMapListener() != null) {
					// Panning is reported only once the pointer is more than 8 px from the down
					// point; a move from (100,100) to (106,106) is about 8.5 px and reports.
					if(getDistance(touchX - lastSingleTouchDownX, touchY - lastSingleTouchDownY) > 8) {
						mapSurfaceView.getMapListener().mapIsPanning();
					}
				}

				lastTouchX = touchX;
				lastTouchY = touchY;
				lastPointCount = event.getPointerCount();
				// Only one-pointer events feed the detector, so taps, long presses and double taps
				// come only from one-finger input.
				result = gestureDetector.onTouchEvent(event);
			}
			else // multi (two) touch
			{
				// When a second finger lands, the single touch still open at the last point is
				// ended before multi touch begins.
				if (lastPointCount == 1 && touchEvent == TouchEvent.Begin)
				{
					// All single touch points are released before begin as finger 2 touched
					handleSingleTouchEngineEvent(TouchEvent.End, lastTouchX, lastTouchY);
				}

				// Pointer 0 goes into the same fields that single touch uses, so a later switch
				// back to one finger can end multi touch at these positions.
				lastTouchX = (int) event.getX();
				lastTouchX1 = (int) event.getX(1);

				lastTouchY = (int) event.getY();
				lastTouchY1 = (int) event.getY(1);

				if (touchEvent == TouchEvent.Begin) {
					oldZoomLevel = mapEngineDelegate.getZoomLevel();
				}

				if (touchEvent == TouchEvent.End) {
					mapSurfaceView.queueEvent(new Runnable() {
						public void run() {
							if (mapEngineDelegate.getZoomLevel() != oldZoomLevel) {
								if (mapSurfaceView.getMapListener() != null) {
									mapSurfaceView.getMapListener().mapDidZoom(mapEngineDelegate.getZoomLevel());
								}
							}
						}
					});
				}

				handleMultiTouchEvent(touchEvent, lastTouchX, lastTouchY, lastTouchX1, lastTouchY1);

				if (touchEvent == TouchEvent.Move && mapSurfaceView.getMapListener() != null) {
					// Unlike the one-finger case, every multi touch Move reports panning, with no
					// distance threshold.
					mapSurfaceView.getMapListener().mapIsPanning();
				}
				lastPointCount = event.getPointerCount();
			}
		}

		return result;
	}

	/**
	 * Called when a single touch event happens.
	 */
	private void handleSingleTouchEngineEvent(final TouchEvent touchEvent, final int touchX, final int touchY) {
		mapSurfaceView.queueEvent(new Runnable() {
			public void run() {
				// Dropped while multi touch is active; disableMultiTouchMode runs before every
				// accepted single event.
				if (!isInMultiTouch) {
					mapEngineDelegate.disableMultiTouchMode();
					mapEngineDelegate.handleTouchEvent(touchEvent, touchX, touchY, 0.0f);
				}
			}
		});
	}

	/**
	 * Called when a multi touch related event(first touch ,second touch, move, release ) happens.
	 */
	private void handleMultiTouchEvent(final TouchEvent touchEvent, final int x1, final int y1
			, final int x2, final int y2) {
		mapSurfaceView.queueEvent(new Runnable() {
			public void run() {
				// A touch begins and become multi touch mode
				if (touchEvent == TouchEvent.Begin) {
					isInMultiTouch = true;
					mapEngineDelegate.enableMultiTouchMode();
				}

				// Events outside a Begin..End span are not forwarded, and End is forwarded before
				// the flag clears.
				if (isInMultiTouch) {
					mapEngineDelegate.handleMultiTouchEvent(touchEvent, x1, y1, x2, y2);
				}

				// A multi touch ends. Also end multi touch mode.
				if (touchEvent == TouchEvent.End) {
					isInMultiTouch = false;
				}
			}

		}) ;
	}

	// Claiming the down makes the window hand the map the rest of the gesture.
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// Taps are reported from onSingleTapConfirmed, which the detector calls only after ruling
		// out a double tap.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
		mapSurfaceView.queueEvent(new Runnable() {
			public void run() {
				if (mapSurfaceView.getMapListener() != null && !isInMultiTouch) {
					Location location = mapSurfaceView.getLatLon((int) e.getX(), (int) e.getY());
					// Long presses pass true and single taps pass false to the same listener
					// method.
					mapSurfaceView.getMapListener().mapWasTappedAtLocation(location, true);
				}
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		mapSurfaceView.queueEvent(new Runnable() {
			public void run() {
				if (mapSurfaceView.getMapListener() != null && !isInMultiTouch) {
					Location location = mapSurfaceView.getLatLon((int) e.getX(), (int) e.getY());
					mapSurfaceView.getMapListener().mapWasTappedAtLocation(location, false);
				}
			}
		});

		return false;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e) {
		// The zoom happens in onDoubleTapEvent on the second tap's release, not here on its down.
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		boolean result = true;

		// Besides the second tap's up, a cancel or outside action also triggers the zoom.
		if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_OUTSIDE
				|| e.getAction() == MotionEvent.ACTION_CANCEL) {

			mapSurfaceView.moveTo(mapSurfaceView.getLatLon((int) e.getX(), (int) e.getY()));
			// Centers on the tapped point, then zooms in one level, for example from 14 to 15.
			mapSurfaceView.setZoomLevel(mapSurfaceView.getZoomLevel() + 1.0f, true);
		}

		return result;
	}

	/**
	 * Match the touch input point of the Android application with the annotation feedback.
	 *
	 */
	private void handleSingleTouch(MotionEvent touch, final TouchType touchType) {
		// The lookup runs later, after the framework has recycled the touch, so it reads a copy.
		final MotionEvent event = MotionEvent.obtain(touch);
		// onTouchEvent only ever passes Click, Cancel or Down, and all three take this path; any
		// other type would only update the highlight.
		if (touchType == TouchType.Click || touchType == TouchType.Cancel || touchType == TouchType.Down) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The work waits 50 ms on a separate thread before queueing; an interrupt
						// simply ends the wait early.
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					mapSurfaceView.queueEvent(new Runnable() {
						public void run() {
							// Only Down triggers the annotation lookup; Click and Cancel pass
							// through the delay and do nothing more.
							if (mapSurfaceView.getMapListener() != null && touchType == TouchType.Down) {
								final int[] location = new int[2];
								mapSurfaceView.getLocationOnScreen(location);
								// Raw screen coordinates minus the view's on-screen origin give
								// view-local positions: raw (300,500) with the view at (0,100)
								// becomes (300,400).
								final Annotation mapAnnotation = mapEngineDelegate.setHighlightAnnotation(
										(int) event.getRawX() - location[0], (int) event.getRawY() - location[1],
										touchType);
								if (mapAnnotation != null) {
									final Location loc = mapAnnotation.getLocation();
									// The toast and popup are created in a Runnable given to post
									// rather than in the queued Runnable.
									mapSurfaceView.post(new Runnable() {
										@Override
										public void run() {
											if (m_toast != null) {
												m_toast.cancel();
												m_toast = null;
											}
											int[] screenPos = { 0, 0 };
											boolean convertResult = mapEngineDelegate.worldToViewPort(loc,
													screenPos);
											// The y from worldToViewPort is flipped against the
											// view height: a height of 800 and a y of 200 give
											// 600.
											screenPos[1] = mapSurfaceView.getHeight() - screenPos[1];
											
											Popup popup = mapSurfaceView.getMapListener().annotationWasTapped(
													mapAnnotation);
											// A popup from the listener takes priority, and a
											// toast with the annotation's popup text is the
											// fallback; neither appears if the position conversion
											// failed.
											if (popup != null && convertResult) {
												registerPopup(popup, screenPos);
											}
											else
											{
												String popupText = mapAnnotation.getPopupText();
												if (popupText != null && popupText.length() > 0 && convertResult) {
													m_toast = Toast.makeText(mapSurfaceView.getContext(), popupText,
															Toast.LENGTH_LONG);
													m_toast.setGravity(Gravity.BOTTOM, 0, 0);
													m_toast.show();
												}
											}
										}
									});
								} else {
									// With no annotation hit, the same point is checked for a
									// traffic item, whose popup is placed where the finger was,
									// with y flipped as above.
									final TrafficPickable trafficPickable = mapEngineDelegate
											.getClickedTrafficPickable((int) event.getRawX() - location[0],
													(int) event.getRawY() - location[1]);
									final int screenXPos = (int) event.getRawX() - location[0];
									final int screenYPos = (int) event.getRawY() - location[1];
									if (trafficPickable != null) {
										mapSurfaceView.post(new Runnable() {
											@Override
											public void run() {
												if (m_toast != null) {
													m_toast.cancel();
													m_toast = null;
												}
												Popup popup = mapSurfaceView.getMapListener()
														.trafficIncidentTappedAtCrossStreet(
																trafficPickable.firstCrossStreet,
																trafficPickable.message);
												if (popup != null) {
													int[] screenPos = { screenXPos,
															mapSurfaceView.getHeight() - screenYPos };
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
		}else
				{
					mapSurfaceView.queueEvent(new Runnable() {
						public void run() {
							final int[] location = new int[2];
							mapSurfaceView.getLocationOnScreen(location);
							 mapEngineDelegate.setHighlightAnnotation((int) event.getRawX()
								- location[0], (int) event.getRawY() - location[1], touchType);
						}
					});
			
		}
	}

	private float getDistance(int deltaX, int deltaY) {
		deltaX = Math.abs(deltaX);
		deltaY = Math.abs(deltaY);

		return (float) Math.sqrt(Math.pow(deltaX, 2.0) + Math.pow(deltaY, 2.0));
	}

	private TouchEvent translateTouchAction(MotionEvent event) {
		TouchEvent result;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			result = TouchEvent.End;
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			result = TouchEvent.Begin;
			break;
		case MotionEvent.ACTION_MOVE:
			result = TouchEvent.Move;
			break;
		default:
			result = TouchEvent.Invalid;
			break;
		}

		return result;
	}

	/************************************************************************/
	/* The popup menu helper methods. */

	public void registerPopup(Popup popup, int[] screenPos) {
		// Any existing popup is dismissed first, so passing a null popup just clears the current
		// one.
		removePopup();
		if (popup != null) {
			popup.show(screenPos);
			m_popup = popup;
		}
	}

	public void removePopup() {
		if (m_popup != null) {
			m_popup.dismiss();
			m_popup = null;
		}
	}

}
