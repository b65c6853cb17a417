package com.fenvovel.stubs;

import com.fenvovel.app.android.jni.TnMapClientSupportJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine's client support (tile and traffic servers, cache, routes), as a
 * Robolectric shadow of TnMapClientSupportJNI. It fetches nothing: it keeps what it is given.
 */
@Implements(TnMapClientSupportJNI.class)
public class ShadowTnMapClientSupportJNI {

    public volatile Object networkCallback;
    public volatile long cacheCapacityBytes;
    public volatile String vectorUrl, vectorUrlProperties;
    public volatile String trafficUrl, trafficUrlProperties;
    public volatile int routeClears;

    @Implementation
    protected void SetNetworkCallBack(Object callback) {
        networkCallback = callback;
    }

    @Implementation
    protected void CacheSetCapacityBytes(long bytes) {
        cacheCapacityBytes = bytes;
    }

    @Implementation
    protected void SetVectorURLProperties(String url, String properties) {
        vectorUrl = url;
        vectorUrlProperties = properties;
    }

    @Implementation
    protected void SetTrafficURLProperties(String url, String properties) {
        trafficUrl = url;
        trafficUrlProperties = properties;
    }

    @Implementation
    protected synchronized void SetRouteClear() {
        routeClears++;
    }
}
