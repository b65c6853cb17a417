package com.fenvovel.mapkit.sample;

import static com.fenvovel.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.Toast;

import com.fenvovel.mapkit.MapView;
import com.fenvovel.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapKitSampleTest {

    private ActivityController<MapKitSample> controller;
    private MapKitSample activity;
    private MapView mapView;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MapKitSample.class).setup();
        activity = controller.get();
        mapView = activity.findViewById(R.id.commonMapSurfaceView);
        awaitMap(mapView);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void launchAuthenticatesAndBringsUpTheMap() throws Exception {
        await("the launch toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Authentication fail!", ShadowToast.getTextOfLatestToast());
        assertNotNull(mapView.getCameraLocation());
        System.out.println("zoom " + mapView.getZoomLevel() + " w " + mapView.getWidth() + " h " + mapView.getHeight());
    }
}
