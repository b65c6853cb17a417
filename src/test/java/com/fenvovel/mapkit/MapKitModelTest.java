/*
 * Checks the model objects an app builds. Annotations pack their bitmap bytes and scale their
 * on-screen size by display density. Overlays serialise their shapes to JSON, and OverlayId reads
 * and writes its own JSON. Popup places, clamps, hides and removes its view inside a FrameLayout.
 * Each test instance gets a freshly set-up Robolectric activity.
 */
package com.fenvovel.mapkit;

import static com.fenvovel.MapTestSupport.place;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvovel.map.engine.GLMapImageAnnotation;
import com.fenvovel.mapkit.sample.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Annotation, the overlay JSON, OverlayId, Popup and GLMapImageAnnotation as an app uses them. */
@RunWith(RobolectricTestRunner.class)
public class MapKitModelTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void annotationPacksItsBitmapAtTheScreensScale() {
        Annotation annotation = new Annotation(activity, R.drawable.group, place(1, 2));
        byte[] data = annotation.toAnnotationData();
        // The group drawable decodes 32 pixels wide, giving 32*32*4 bytes at four per pixel.
        // Displayed width is the bitmap width times densityDpi/240, truncated: at 160 dpi,
        // 32*160/240 = 21.33 becomes 21. getX is half of that width.
        assertEquals(32, annotation.getBitmapWidth());
        assertEquals(32 * 32 * 4, data.length);
        int dpi = activity.getResources().getDisplayMetrics().densityDpi;
        assertEquals((int) (32 * dpi / 240f), annotation.getWidth());
        assertEquals(annotation.getWidth() / 2, annotation.getX());
    }

    @Test
    public void imageAnnotationPacksFlippedRgba() {
        // Six pixels in a 2-wide, 3-high bitmap pack to 2*3*4 = 24 bytes.
        int[] pixels = {0xFF112233, 0x80445566, 0x00778899, 0xFFAABBCC, 0x7FDDEEFF, 0x01020304};
        Bitmap bitmap = Bitmap.createBitmap(pixels, 2, 3, Bitmap.Config.ARGB_8888);
        GLMapImageAnnotation annotation = new GLMapImageAnnotation(activity, 7, bitmap, place(1, 2));
        byte[] data = annotation.toAnnotationData();
        assertEquals(24, data.length);
        // output row 0 is source row 2
        assertArrayEquals(new byte[] {(byte) 0xDD, (byte) 0xEE, (byte) 0xFF, 0x7F, 0x02, 0x03, 0x04, 0x01},
                Arrays.copyOfRange(data, 0, 8));
        // Each pixel comes out as R, G, B, A. 0x7FDDEEFF becomes DD EE FF 7F. The first source
        // pixel, 0xFF112233, lands at offset 16, the start of output row 2 (two rows of 8 bytes
        // in).
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, (byte) 0xFF}, Arrays.copyOfRange(data, 16, 20));
        int dpi = activity.getResources().getDisplayMetrics().densityDpi;
        // The same density rule applies to the 2-pixel bitmap width.
        assertEquals((int) (2 * dpi / 240f), annotation.getWidth());
    }

    @Test
    public void overlayJsonCarriesItsShapes() throws Exception {
        ShapeAttribute attribute = new ShapeAttribute();
        // 0xFF0000FF read as a signed int is -16776961, the value the JSON holds.
        attribute.setColor(0xFF0000FF);
        attribute.setLineWidth(2.5);
        Polyline line = new Polyline();
        line.setAttribute(attribute);
        line.setPath(new ArrayList<>(Arrays.asList(place(1, 2), place(3, 4))));
        Overlay overlay = new Overlay();
        overlay.addShape(line);

        JSONObject json = overlay.toJsonObject();
        // A new Overlay has no shapeSetId, so the key is left out rather than written as null.
        assertFalse(json.has("shapeSetId"));
        JSONObject shape = json.getJSONArray("shapes").getJSONObject(0);
        // A Polyline serialises as type 1, while MapViewTest sees a Polygon as type 0.
        assertEquals(1, shape.getInt("type"));
        assertEquals(-16776961, shape.getJSONObject("attribute").getInt("color"));
        // An unset texture name is written as an empty string, and a location with no altitude is
        // written with alt 0.
        assertEquals("", shape.getJSONObject("attribute").getString("textureResourceName"));
        assertEquals(3, shape.getJSONArray("path").getJSONObject(1).getDouble("lat"), 0);
        assertEquals(0, shape.getJSONArray("path").getJSONObject(1).getDouble("alt"), 0);
        assertSame(line, overlay.getShape(0));
        // Asking for an index past the last shape returns null rather than throwing.
        assertNull(overlay.getShape(1));
        assertEquals(0, new Overlay().toJsonObject().getJSONArray("shapes").length());
    }

    @Test
    public void overlayIdReadsAndWritesItsJson() throws Exception {
        // The canvasId key fills the instanceId field, and toJson writes it back under canvasId in
        // the same key order. A null JSON leaves the fields at 0.
        OverlayId id = new OverlayId(new JSONObject("{\"modelId\":5,\"canvasId\":7}"));
        assertEquals(7, id.instanceId);
        assertEquals("{\"modelId\":5,\"canvasId\":7}", id.toJson().toString());
        assertEquals(0, new OverlayId(null).modelId);
    }

    @Test
    public void popupShowsUpdatesAndDismissesInItsParent() {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = new TextView(activity);
        Popup popup = new Popup(parent, view, 100, 40);

        // show centres the 100x40 view on the point: left is 200-50 = 150 and top is 300-20 = 280.
        popup.show(new int[] {200, 300});
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(150, params.leftMargin);
        assertEquals(280, params.topMargin);
        // A second show reuses the same child rather than adding another.
        popup.show(new int[] {0, 0});
        assertEquals(1, parent.getChildCount());

        // Once the screen is locked, update keeps the view inside the parent. x at the parent's
        // width clamps left to width-100, and y -50 clamps top to 0. The margins are read only
        // after idling the main looper.
        popup.setScreenLocked(true);
        popup.update(new int[] {parent.getWidth(), -50});
        shadowOf(Looper.getMainLooper()).idle();
        params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(parent.getWidth() - 100, params.leftMargin);
        assertEquals(0, params.topMargin);

        popup.setVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Dismissing twice is accepted, and the child is removed once.
        popup.dismiss();
        popup.dismiss();
        assertEquals(0, parent.getChildCount());
    }
}
