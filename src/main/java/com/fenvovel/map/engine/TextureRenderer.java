/*
 * Runs a map engine from a GLTextureView render callback plus one background build thread.
 * onSurfaceCreated creates and initializes the engine through the delegate, and onSurfaceChanged
 * creates its view and reports Created or Resized. onDrawFrame advances the engine clock,
 * refreshes traffic every 300 s, moves the registered popup and throttles the frame rate. The
 * build thread calls build() under buildMutex while unpaused; pause, resume, cancel and a server
 * URL reset change its flags and notify it. A 2 s timer picks the target frame rate, and a blank
 * layer view is shown on pause and hidden after the next drawn frame.
 */
package com.fenvovel.map.engine;

import android.content.Context;
import android.location.Location;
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

class TextureRenderer implements GLTextureView.Renderer {

    /**
     * Passed to setMaxFps by the constructor, so minIntervalPerFrame starts at 1000 / 30 = 33 ms.
     */
    public static final int MAX_FPS = 30;

    private GLMapTextureView textureView;
    private TextureMapEngineDelegate mapEngineDelegate;
    private TextureMapUiEventDelegate mapUiEventDelegate;
    private boolean isBuildThreadCancelled = false;
    /**
     * Starts true, so the build thread idles until resume() or a server URL reset in onDrawFrame
     * clears it.
     */
    private boolean isBuildThreadPaused = true;
    /**
     * Monitor for the paused and cancelled flags; the build thread waits on it, and every change
     * to those flags calls notifyAll on it.
     */
    private final Object buildMutex = new Object();
    /**
     * Replaced by the uptime tick on each drawn frame; the difference feeds the engine's update
     * step.
     */
    private long startTime = System.currentTimeMillis();
    private long lastFinishTime;
    private long minIntervalPerFrame;
    private long lastTrafficRefresh = SystemClock.uptimeMillis();
    /**
     * 300 * 1000 = 300000 ms, so updateTraffic runs at most once every five minutes.
     */
    private long trafficRenewalInterval = 300 * 1000;
    private final long millisecondsInSecond = 1000;
    public final long activeFPS = 30;
    public final long idleFPS = 10;
    public final long followVehicleFPS = 5;
    /**
     * Divisor for the per-frame sleep in onDrawFrame; written by the 2 s timer task and by
     * setFrameRate.
     */
    private long framesPerSecond = activeFPS;

    private boolean isGLE2;
    /**
     * False until a frame is drawn and again after pause(); while false the build thread waits
     * only 100 ms between builds and no Rendered event is sent.
     */
    private boolean isOpenGLLoadFinished;

    /**
     * Set by onSurfaceCreated and cleared at the end of onSurfaceChanged, so only the first size
     * change after a surface is created reports Created; later ones report Resized.
     */
    boolean isMapViewFirstTimeCreate;

    /**
     * Runs fpsStrategyTask; only cancel() stops it.
     */
    Timer fpsStrategyTimer = new Timer();

    /**
     * Every 2000 ms: following the vehicle gives 5 fps, otherwise 30 fps while the engine is active
     * and 10 fps when idle. Nothing changes while the delegate is null.
     */
    TimerTask fpsStrategyTask = new TimerTask() {
        @Override
        public void run() {
            if (mapEngineDelegate != null) {
                if (mapEngineDelegate.getInteractionMode() == GLEngineJNI.eInteractionMode_FollowVehicle) {
                    framesPerSecond = followVehicleFPS;
                } else {
                    framesPerSecond = mapEngineDelegate
                            .isEngineStateActive()? activeFPS : idleFPS;
                }
            }
        }
    };

    /**
     * Construction already starts the build thread (paused) and the fps timer, which runs its task
     * at once and then every 2000 ms.
     */
    TextureRenderer(GLMapTextureView textureContainer,
                    TextureMapEngineDelegate mapEngineDelegate,
                    TextureMapUiEventDelegate mapUiEventDelegate, boolean isGLE2) {
        this.textureView = textureContainer;
        this.mapEngineDelegate = mapEngineDelegate;
        this.mapUiEventDelegate = mapUiEventDelegate;
        this.isGLE2 = isGLE2;
        setMaxFps(MAX_FPS);
        createBuildThread();
        fpsStrategyTimer.scheduleAtFixedRate(fpsStrategyTask, 0, 2000);
    }

    /**
     * Keeps calls at least minIntervalPerFrame apart: with 33 ms and 20 ms since the last call it
     * sleeps 13 ms. lastFinishTime holds the time taken before the sleep.
     */
    private void waitForVSync() throws Throwable {
        long currentFinishTime = System.currentTimeMillis();
        long realInterval = currentFinishTime - lastFinishTime;
        if (realInterval > 0) {
            long remainingInterval = minIntervalPerFrame - realInterval;
            if (remainingInterval > 0) {
                Thread.sleep(remainingInterval);
            }
        }
        lastFinishTime = currentFinishTime;
    }


    /**
     * Returns true only when an engine exists and the renderer is not cancelled; otherwise it does
     * nothing and returns false.
     */
    @Override
    public boolean onDrawFrame(GL10 arg0) {

        boolean needRepaint = false;

        if (mapEngineDelegate.getEngine() != null && !isBuildThreadCancelled) {
            try {
                waitForVSync();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            long currentTicks = SystemClock.uptimeMillis();
            if ((currentTicks - lastTrafficRefresh) > trafficRenewalInterval) {
                mapEngineDelegate.updateTraffic();
                lastTrafficRefresh = currentTicks;
            }

            // Milliseconds since the previous frame, clamped at 0 so a negative difference never
            // reaches the engine.
            float delta = currentTicks - startTime;
            if (delta < 0.0f) {
                delta = 0.0f;
            }

            // Converted to seconds, so a 50 ms gap passes 0.05.
            mapEngineDelegate.update(delta / millisecondsInSecond);

            Popup popup = mapUiEventDelegate.getRegisteredPopup();
            if (popup != null && popup.annotation != null) {
                Location location = popup.annotation.getLocation();
                int[] point = new int[2];
                boolean visible = mapEngineDelegate.worldToViewPort(location, point);
                // worldToViewPort fills point, and y is flipped against the view height: with
                // height 800, an engine y of 200 becomes 600.
                point[1] = textureView.getHeight() - point[1];
                if (visible) {
                    popup.update(point);
                }
            }

            // The first frame drawn after creation or pause hides the blank layer, and marks
            // loading done for the build thread.
            if (!isOpenGLLoadFinished) {
                removeBlankLayerView();
                isOpenGLLoadFinished = true;
            }

            // Pushes the static URL fields into the engine, then unpauses the build thread so
            // building starts even if resume() never ran with an engine present.
            if (GLMapTextureView.isURLReset) {
                mapEngineDelegate.setServerUrl(GLMapTextureView.vectorTileUrl,
                        GLMapTextureView.vectorTileUrlParams,
                        GLMapTextureView.trafficTileUrl,
                        GLMapTextureView.trafficTileUrlParams);
                synchronized (buildMutex) {
                    isBuildThreadPaused = false;
                    buildMutex.notifyAll();
                }
                GLMapTextureView.isURLReset = false;
                Log.d("Base URL", "Base URL is feed into map engine");
            }
            startTime = currentTicks;
            // sleep out the rest of the frame interval
            long timeElapsed = SystemClock.uptimeMillis() - startTime;
            // Integer division: at 10 fps, 1000 / 10 = 100 ms, minus 5 ms already spent, sleeps 95
            // ms. A framesPerSecond of 0 would throw ArithmeticException here.
            long sleepTime = 1000 /framesPerSecond - timeElapsed;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            needRepaint = true;
        }
        return needRepaint;
    }


    @Override
    public void onSurfaceChanged(GL10 arg0, int width, int height) {
        // Without an engine the size change is ignored, including the first-time flag.
        if (mapEngineDelegate.getEngine() != null) {
            WindowManager windowManager = (WindowManager) textureView.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The engine view gets the surface size plus the full display size and density.
            mapEngineDelegate.createView(width, height, windowManager
                            .getDefaultDisplay().getWidth(),
                    windowManager.getDefaultDisplay().getHeight(), metrics.density);
            if (null != textureView.getMapListener()) {
                if (isMapViewFirstTimeCreate) {
                    textureView.getMapListener().mapLoadStatusChanged(MapViewEventListener.MapLoadStatus.Created);
                    // set animation time to be 0
                    mapEngineDelegate.setTransitionTime(0f);
                } else {
                    textureView.getMapListener().mapLoadStatusChanged(MapViewEventListener.MapLoadStatus.Resized);
                }

            }

            // The popup is moved again because its screen position depends on the new view size.
            Popup popup = mapUiEventDelegate.getRegisteredPopup();
            if (popup != null && popup.annotation != null) {
                Location location = popup.annotation.getLocation();
                int[] point = new int[2];
                boolean visible = mapEngineDelegate.worldToViewPort(location, point);
                point[1] = textureView.getHeight() - point[1];
                if (visible) {
                    popup.update(point);
                }
            }
            isMapViewFirstTimeCreate = false;
        }
    }




    /**
     * Any existing view is deleted before a new engine is created and initialized, and the
     * first-time flag makes the next onSurfaceChanged report Created.
     */
    @Override
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        mapEngineDelegate.deleteCurrentView();
        mapEngineDelegate.createEngine(textureView.getContext(), isGLE2);
        mapEngineDelegate.initEngine();
        isMapViewFirstTimeCreate = true;
    }


    @Override
    public void onSurfaceDestroyed() {

    }

    /**
     * notifyAll wakes the build thread from any wait so it sees the cancel flag and exits. The fps
     * timer stops with it.
     */
    void cancel() {
        fpsStrategyTimer.cancel();
        synchronized (buildMutex) {
            isBuildThreadCancelled = true;
            buildMutex.notifyAll();
        }
    }

    /**
     * The build thread finishes its current pass and then waits; clearing the load flag and
     * showing the blank layer means the next drawn frame hides it again.
     */
    public void pause() {
        synchronized (buildMutex) {
            isBuildThreadPaused = true;
            isOpenGLLoadFinished = false;
            addBlankLayerView();
        }
    }

    /**
     * With no engine the build thread stays paused.
     */
    public void resume() {
        if (mapEngineDelegate.getEngine() != null) {
            synchronized (buildMutex) {
                isBuildThreadPaused = false;
                buildMutex.notifyAll();
            }
        }
    }

    /**
     * The view is looked up by id from the root view; off the main thread the change is posted to
     * the view, since Android views may only be changed on the main thread.
     */
    void removeBlankLayerView() {
        final View blankLayerView = textureView.getRootView().findViewById(textureView.getBlankLayerViewId());
        if (blankLayerView != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                blankLayerView.setVisibility(View.GONE);
            } else {
                textureView.post(new Runnable() {
                    @Override
                    public void run() {
                        blankLayerView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Same lookup and thread handling as removeBlankLayerView, but makes the layer visible.
     */
    void addBlankLayerView() {
        final View blankLayerView = textureView.getRootView().findViewById(textureView.getBlankLayerViewId());

        if (blankLayerView != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                blankLayerView.setVisibility(View.VISIBLE);
            } else {
                textureView.post(new Runnable() {
                    @Override
                    public void run() {
                        blankLayerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    void setMaxFps(int fps) {
        // Integer division: 30 gives 33 ms and 16 gives 62 ms; 0 would throw ArithmeticException.
        minIntervalPerFrame = 1000 / fps;
    }

    private void createBuildThread() {
        Thread buildThread = new Thread(new Runnable() {
            // Makes the Rendered event fire at most once per build thread.
            boolean hasPostInvalidated = false;

            @Override
            public void run() {

                while (!isBuildThreadCancelled) {
                    try {
                        synchronized (buildMutex) {
                            if (isBuildThreadPaused) {
                                // Waits until notified or 10 minutes pass, then loops to recheck
                                // the cancel and pause flags.
                                buildMutex.wait(10 * 60 * 1000); // wait 10 min
                                continue;
                            }

                            mapEngineDelegate.build();
                            if (isOpenGLLoadFinished) {
                                // wait() releases buildMutex, so pause, resume and cancel can run
                                // between builds. It waits 200 ms when the frame interval is at
                                // most 60 ms (max fps 17 or more, since 1000 / 17 = 58), else 450
                                // ms.
                                buildMutex.wait(minIntervalPerFrame <= 60 ? 200 : 450);
                            } else {
                                buildMutex.wait(100);
                            }

                            // Rendered is sent after the first build pass that follows a drawn
                            // frame.
                            if (isOpenGLLoadFinished && !hasPostInvalidated) {
                                if (null != textureView.getMapListener()) {
                                    textureView.getMapListener().mapLoadStatusChanged(MapViewEventListener.MapLoadStatus.Rendered);
                                }
                                hasPostInvalidated = true;
                            }
                        }

                    } catch (Throwable tr) {
                        // Errors are printed and the loop goes on, so one failed build does not
                        // end the thread.
                        tr.printStackTrace();
                    }

                }

            }
        }, "OpenGL Map Build Thread");

        buildThread.start();
    }

    /**
     * The fps timer may overwrite this value on its next 2 s tick while the delegate is set.
     */
    public void setFrameRate(long FPS) {
        this.framesPerSecond = FPS;
    }
}
