/*
 * Drives the native map engine from a GLSurfaceView: the GL thread creates the engine and view in
 * the surface callbacks and advances and draws it each frame, while a separate build thread
 * repeatedly calls the delegate's build step. The two threads meet on buildMutex, which holds the
 * paused and cancelled flags; resume, cancel and a tile URL reset wake the build thread, and pause
 * stops it and shows a blank cover view until the next frame is drawn. A timer retunes the target
 * frame rate every two seconds, and onDrawFrame throttles itself to it.
 */
package com.fenvovel.map.engine;

import android.content.Context;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.mapkit.MapViewEventListener;
import com.fenvovel.mapkit.Popup;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MapRenderer implements GLSurfaceView.Renderer {

	private boolean isBuildThreadCancelled = false;
	private boolean isBuildThreadPaused = true;
	private final Object buildMutex = new Object();
	/**
	 * Start of the previous frame in the time base of onDrawFrame; after the first frame it holds
	 * SystemClock.uptimeMillis values.
	 */
	private long startTime = System.currentTimeMillis();
	private GLMapSurfaceView surfaceView;
	private MapEngineDelegate mapEngineDelegate;
	private MapUiEventDelegate mapUiEventDelegate;
	private boolean isOpenGLLoadFinished;
	boolean isMapViewFirstTimeCreate;
	private boolean isGLE2;
	private long lastTrafficRefresh=SystemClock.uptimeMillis();
	/**
	 * 300000 ms, so traffic is refreshed at most once every five minutes.
	 */
	private long trafficRenewalInterval = 5 * 60 * 1000;

    private long lastFinishTime;
    private long minIntervalPerFrame;
    public static final int MAX_FPS = 30;
    private final long millisecondsInSecond = 1000;//one second equals 1000 milliseconds
    public final long activeFPS = MAX_FPS;
    /**
     * With MAX_FPS at 30 this is 10 frames per second, and followVehicleFPS below is 5.
     */
    public final long idleFPS = activeFPS / 3;
    public final long followVehicleFPS = activeFPS / 6;
    private long framesPerSecond = activeFPS; //default FPS

    Timer fpsStrategyTimer = new Timer();
    /**
     * Runs every 2000 ms from construction and overwrites framesPerSecond, so it decides the rate
     * used by onDrawFrame unless the delegate is null.
     */
    TimerTask fpsStrategyTask = new TimerTask() {

        @Override
        public void run() {
            if(mapEngineDelegate == null){
                return;
            }

            // Following the vehicle takes precedence over the engine's active state.
            if(mapEngineDelegate.getInteractionMode() == GLEngineJNI.eInteractionMode_FollowVehicle){
                framesPerSecond = followVehicleFPS;
                return;
            }

            framesPerSecond = mapEngineDelegate.isEngineStateActive() ? activeFPS : idleFPS;
        }
    };

    MapRenderer(GLMapSurfaceView surfaceContainer,
                MapEngineDelegate mapEngineDelegate, MapUiEventDelegate mapUiEventDelegate, boolean isGLES2) {
		super();
		this.surfaceView = surfaceContainer;
		this.mapEngineDelegate = mapEngineDelegate;
        this.mapUiEventDelegate = mapUiEventDelegate;
		this.isGLE2 = isGLES2;
        // 1000 / 30 in integer division gives a minIntervalPerFrame of 33 ms.
        setMaxFps(MAX_FPS);
		createBuildThread();
        // The build thread starts paused and idles until resume or a URL reset wakes it.
        fpsStrategyTimer.scheduleAtFixedRate(fpsStrategyTask, 0, 2000);
    }

    /**
     * Sleeps whatever is left of minIntervalPerFrame since the last call: 10 ms after the last
     * frame it sleeps 23 ms. lastFinishTime takes the time read before sleeping, so the sleep
     * counts toward the next frame's gap.
     */
    private void waitForVSync() throws Throwable {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastFinishTime;
        if (diffTime > 0) {
            long sleepTime = minIntervalPerFrame - diffTime;
            if (sleepTime > 0) {
                Thread.sleep(sleepTime);
            }
        }

        lastFinishTime = currentTime;
    }

	@Override
	public void onDrawFrame(GL10 gl) {
		// Nothing is drawn before onSurfaceCreated has made the engine, or after cancel.
		if (mapEngineDelegate.getEngine() != null && !isBuildThreadCancelled) {


            try {
                waitForVSync();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            long currentTime = SystemClock.uptimeMillis();
			float timeSinceLastTrafficRefresh = currentTime - lastTrafficRefresh;
			if(timeSinceLastTrafficRefresh > trafficRenewalInterval) {
                mapEngineDelegate.updateTraffic();
                lastTrafficRefresh = currentTime;
            }

			float deltaTime = currentTime - startTime;
			if(deltaTime < 0)
                deltaTime = 0;
			// The engine is advanced by the seconds since the previous frame; a 33 ms gap passes
			// 0.033.
			mapEngineDelegate.update(deltaTime / 1000);

			Popup popup = mapUiEventDelegate.getRegisteredPopup();
			if(popup != null && popup.annotation != null) {
                Location loc = popup.annotation.getLocation();
				int[] pos = new int[2];
				boolean isOnScreen = mapEngineDelegate.worldToViewPort(loc, pos);
				// Mirrors the vertical coordinate against the surface height, so a pos[1] of 100
				// on an 800-pixel surface becomes 700 before the popup is moved.
				pos[1] = surfaceView.getHeight() - pos[1];
				if(isOnScreen)
                    popup.update(pos);
			}

			// Remove the blank view.
			if(!isOpenGLLoadFinished) {
				// isOpenGLLoadFinished is cleared by pause, so the cover is hidden once per
				// resume, on the first frame actually drawn.
				removeBlankLayerView();
				isOpenGLLoadFinished = true;
			}

			// The URL fields are static on GLMapSurfaceView; once they are pushed to the engine
			// the build thread is unpaused so it can start building with them, and the flag is
			// cleared so this happens once per reset.
			if (GLMapSurfaceView.isURLReset) {
                mapEngineDelegate.setServerUrl(GLMapSurfaceView.vectorTileUrl, GLMapSurfaceView.vectorTileUrlParams,
                        GLMapSurfaceView.trafficTileUrl, GLMapSurfaceView.trafficTileUrlParams);
                synchronized (buildMutex) {
                    isBuildThreadPaused = false;
                    buildMutex.notifyAll();
                }
                GLMapSurfaceView.isURLReset = false;
                Log.d("Base URL", "Base URL is feed into map engine");
            }

			startTime = currentTime;
            /*
             * control the FPS, make sure it isn't more than framesPerSecond
			 */
			long elapsedTime = SystemClock.uptimeMillis() - startTime;
			long intervalPerFrame = millisecondsInSecond / framesPerSecond;
			if(elapsedTime < intervalPerFrame){
				try {
					Thread.sleep(intervalPerFrame - elapsedTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        }
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mapEngineDelegate.getEngine() != null) {
			WindowManager wm = (WindowManager) surfaceView.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);

			// The engine gets the surface size along with the full display size and density.
			mapEngineDelegate.createView(width, height, wm.getDefaultDisplay()
					.getWidth(), wm.getDefaultDisplay().getHeight(),
					metrics.density);

			if (surfaceView.getMapListener() != null) {
				// Only the first resize after onSurfaceCreated reports Created and sets the
				// transition time to zero; later ones report Resized.
				if (isMapViewFirstTimeCreate) {
                    surfaceView.getMapListener().mapLoadStatusChanged(
							MapViewEventListener.MapLoadStatus.Created);
                    mapEngineDelegate.setTransitionTime(0);
                } else {
                    surfaceView.getMapListener().mapLoadStatusChanged(
							MapViewEventListener.MapLoadStatus.Resized);
                }
            }

            // Reposition the registered popup for the new surface size.
            Popup popup = mapUiEventDelegate.getRegisteredPopup();
            if (popup != null && popup.annotation != null) {
                Location loc = popup.annotation.getLocation();
                int[] pos = new int[2];
                boolean isOnScreen = mapEngineDelegate.worldToViewPort(loc, pos);
                pos[1] = surfaceView.getHeight() - pos[1];
                if (isOnScreen)
                    popup.update(pos);
            }

			isMapViewFirstTimeCreate = false;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Recreate Engine & View
		mapEngineDelegate.deleteCurrentView();
	    mapEngineDelegate.createEngine(surfaceView.getContext(), isGLE2);
		mapEngineDelegate.initEngine();
        isMapViewFirstTimeCreate = true;
        // The activity's resume came before the engine existed, so building starts here.
        resume();
	}

	/**
	 * Ends both the build loop and drawing; the notify wakes the build thread from either wait so
	 * it sees the flag at once.
	 */
	void cancel() {
		synchronized (buildMutex) {
			isBuildThreadCancelled = true;
			buildMutex.notifyAll();
		}
	}

	public void pause() {
		synchronized (buildMutex) {
			isBuildThreadPaused = true;
			// Clearing this makes the next drawn frame hide the cover again and lets the build
			// thread use its shorter 100 ms wait until then.
			isOpenGLLoadFinished = false;
			addBlankLayerView();
		}
	}

	public void resume() {
		// Without an engine the build thread stays paused; onSurfaceCreated calls this again once
		// the engine exists.
		if (mapEngineDelegate.getEngine() != null) {
			synchronized (buildMutex) {
				isBuildThreadPaused = false;
				buildMutex.notifyAll();
			}
		}
	}

	/**
	 * After GL loading finished, remove the blank view.
	 */
	void removeBlankLayerView() {
		final View blankView = surfaceView.getRootView().findViewById(
                surfaceView.getBlankLayerViewId());

		if (blankView != null) {
			// View visibility may only be changed on the main thread, so calls from the GL or
			// build thread are posted to the view.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				blankView.setVisibility(View.GONE);
			} else {
				surfaceView.post(new Runnable() {
					@Override
					public void run() {
						blankView.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * During GL starting, add a blank view to mask the blanking in map.
	 */
	void addBlankLayerView() {
		final View blankView = surfaceView.getRootView().findViewById(
				surfaceView.getBlankLayerViewId());

		if (blankView != null) {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				blankView.setVisibility(View.VISIBLE);
			} else {
				surfaceView.post(new Runnable() {

					@Override
					public void run() {
						blankView.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

    void setMaxFps(int maxFPS){
        // maxFPS must be non-zero; the integer division gives the frame gap used by waitForVSync
        // and the build thread's wait choice.
        minIntervalPerFrame = 1000 / maxFPS;
    }

    private void createBuildThread() {
        // Build thread that keeps building the map and reports when rendering is done.
        new Thread(new Runnable() {
            // Never reset, so Rendered is reported at most once for the life of this thread, even
            // across pause and resume.
            boolean hasPostInvalidated = false;

            @Override
            public void run() {
                while (!isBuildThreadCancelled) {
                    try {
                        synchronized (buildMutex) {
                            if (isBuildThreadPaused) {
                                // wait maximum 10 minutes,
                                // we will wake up the thread when resuming
                                buildMutex.wait(100 * 6000);
                                continue;
                            }

                            mapEngineDelegate.build();
                            if (isOpenGLLoadFinished) {
                                // Waiting releases buildMutex so other threads can pause or
                                // cancel. A 33 ms frame gap is at most 60, giving a 200 ms pause
                                // between builds; a gap above 60 ms, that is a max of 16 FPS or
                                // lower, gives 450 ms.
                                buildMutex.wait(minIntervalPerFrame <= 60 ? 200 : 450);
                            } else {
                                buildMutex.wait(100);
                            }

                            if (isOpenGLLoadFinished && !hasPostInvalidated) {
                                if (surfaceView.getMapListener() != null) {
                                    surfaceView.getMapListener()
                                            .mapLoadStatusChanged(
                                                    MapViewEventListener.MapLoadStatus.Rendered);
                                }

                                hasPostInvalidated = true;
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure, including an interrupt, is logged and the loop goes on
                        // until cancelled.
                        e.printStackTrace();
                    }
                }

            }
        }, "OpenGL Map Build Thread").start();
	}

	/**
	 * Sets FPS to specified value.
	 * @param FPS
	 */
	public void setFrameRate(long FPS) {
		// FPS must be positive because onDrawFrame divides 1000 by it; the strategy timer replaces
		// this value on its next tick.
		this.framesPerSecond = FPS;
	}

}
