package com.fenvovel.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;

import java.util.LinkedList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's GL surface (shadow of android.opengl.GLSurfaceView). Under Robolectric
 * a GLSurfaceView never gets a surface or an EGL context, so this plays the part of its GL thread:
 * setRenderer starts one thread that runs queueEvent runnables in order; once the view is attached
 * and laid out it calls onSurfaceCreated once, onSurfaceChanged at the first size and at each
 * change, then onDrawFrame again and again while not paused. Detaching from the window ends the
 * thread. GL10 and EGLConfig are null: nothing is drawn.
 */
@Implements(GLSurfaceView.class)
public class ShadowMapGLSurfaceView extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView view;

    private final LinkedList<Runnable> events = new LinkedList<>();
    private GLSurfaceView.Renderer renderer;
    private boolean attached;
    private boolean paused;
    private boolean exited;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        Thread glThread = new Thread(this::runGLThread, "GLThread stand-in");
        glThread.setDaemon(true);
        glThread.start();
    }

    @Implementation
    protected synchronized void queueEvent(Runnable event) {
        events.add(event);
        notifyAll();
    }

    @Override
    @Implementation
    protected synchronized void onPause() {
        paused = true;
    }

    @Override
    @Implementation
    protected synchronized void onResume() {
        paused = false;
        notifyAll();
    }

    /** Robolectric's SurfaceView part does the attaching; GLSurfaceView's own part needs a GL thread. */
    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (this) {
            attached = true;
            notifyAll();
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        synchronized (this) {
            exited = true;
            notifyAll();
        }
        reflector(GLSurfaceViewReflector.class, view).onDetachedFromWindow();
    }

    private void runGLThread() {
        boolean surfaceCreated = false;
        int surfaceWidth = 0;
        int surfaceHeight = 0;
        try {
            while (true) {
                Runnable event = null;
                int width = 0;
                int height = 0;
                synchronized (this) {
                    while (true) {
                        if (exited) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            event = events.removeFirst();
                            break;
                        }
                        width = view.getWidth();
                        height = view.getHeight();
                        if (attached && !paused && width > 0 && height > 0) {
                            break;
                        }
                        // layout does not notify this thread, so the size is looked at again soon
                        wait(20);
                    }
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (!surfaceCreated) {
                    renderer.onSurfaceCreated(null, null);
                    surfaceCreated = true;
                }
                if (width != surfaceWidth || height != surfaceHeight) {
                    surfaceWidth = width;
                    surfaceHeight = height;
                    renderer.onSurfaceChanged(null, width, height);
                }
                renderer.onDrawFrame(null);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }
}
