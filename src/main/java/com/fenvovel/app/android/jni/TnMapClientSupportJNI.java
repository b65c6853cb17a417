/*
 * Java binding whose native methods set a network callback, an HTTP proxy, cache limits, data and
 * resource locations, a request result code and route geometry. Only the two SetRouteNewRoute
 * overloads have Java bodies; they fill any missing style argument with "default" and call the
 * four-argument native method. The constructor is private and only stores nativeId, so Java
 * callers outside this class cannot create instances.
 */
package com.fenvovel.app.android.jni;

public class TnMapClientSupportJNI {
    /**
     * Named result codes with values 1 and 2; they fit the int argument of SetRequestResult.
     */
    public static final int REQUEST_RESULT_COMPLETE = 1;
    public static final int REQUEST_RESULT_FAIL = 2;

    private TnMapClientSupportJNI(long nativeId) {
        this.nativeId = nativeId;
    }

    /**
     * Uses "default" for both the style and the secondary style.
     */
    public void SetRouteNewRoute(long viewId, String name) {
        this.SetRouteNewRoute(viewId, name, "default", "default");
    }

    /**
     * Keeps the given style and uses "default" only for the secondary style.
     */
    public void SetRouteNewRoute(long viewId, String name, String style) {
        this.SetRouteNewRoute(viewId, name, style, "default");
    }

    public native void SetNetworkCallBack(Object callback);

    public native void EnableHttpProxy(String host, int port, String user, String password);

    public native void DisableHttpProxy();

    public native void CacheSetCapacityBytes(long bytes);

    public native void CacheSetCapacityObjects(int count);

    public native void SetVectorURLProperties(String url, String properties);

    public native void SetTrafficURLProperties(String url, String properties);

    public native void SetLandmarkDataBaseURL(String url);

    public native void SetResourcePath(String path);

    public native void SetRequestResult(int result);

    public native void SetRouteClear();

    public native void SetRouteAddPoint(double x, double y, double z);

    public native void SetRouteNewSegment();

    public native void SetRouteNewEdge();

    public native void SetRouteNewRoute(long viewId, String name, String style, String secondaryStyle);

    private long nativeId;
}
