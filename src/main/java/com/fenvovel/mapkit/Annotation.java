/*
 * Holds one map marker image together with its location, display type, style, layer, alignment,
 * ids and popup text, and turns that image into a raw pixel byte array. The constructor decodes a
 * drawable resource into a bitmap. toAnnotationData then sets the display width and height from
 * the screen density and records the raw bitmap size. It returns the pixels as four bytes each,
 * red, green, blue, alpha, with rows ordered bottom to top, and recycles the bitmap. The other
 * members are accessors, plus touch and refresh hooks that return false.
 */
package com.fenvovel.mapkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

public class Annotation {

    /**
     * Used for resources in the constructor and for window metrics in toAnnotationBitmap, so it
     * must still be usable when toAnnotationData runs.
     */
    private Context activity;
    private Bitmap bitmap;
    private Location latLon;
    private boolean isHighlight;
    private long graphicId, annotationId;
    private String popupText = "";
    /**
     * width and height stay -1 until set directly or by toAnnotationData; bitmapWidth and
     * bitmapHeight stay 0 until toAnnotationData runs.
     */
    private int width = -1, height = -1, bitmapWidth, bitmapHeight;
    private AnnotationType type = AnnotationType.LatLonToScreen2D;
    private AnnotationStyle style = AnnotationStyle.ScreenAnnotationFlag;
    private AnnotationLayer layer = AnnotationLayer.UserDefinedFirst;
    private int verticalAlignment = Gravity.BOTTOM, horizontalAlignment = Gravity.CENTER;

    public enum TouchType {
        Down,
        Click,
        LongClick,
        Move,
        Cancel,
    }

    public enum AnnotationType {
        Flat,
        ViewerFacing,
        Screen2D,
        LatLonToScreen2D
    }

    public enum AnnotationStyle {
        ScreenAnnotationPopup,
        ScreenAnnotationPin,
        ScreenAnnotationFlag,
        SpriteAnnotationFlag,
        SpriteIncident
    }

    public enum AnnotationLayer {
        NoLayer,
        TilePoiLayer,
        PoiLayer,
        TrafficIncident,
        TrafficCamera,
        TrafficSpeedTrap,
        RouteWayPoint,
        Vehicle,
        UserDefinedFirst,
        UserDefinedSecond,
        UserDefineThird
    }

    /**
     * Sets type to Screen2D, which replaces the LatLonToScreen2D field default for every instance
     * built here.
     */
    public Annotation(Context activity, int resId, Location location) {
        this.activity = activity;
        this.bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        this.type = AnnotationType.Screen2D;
        this.latLon = location;
    }

    /**
     * Scales only the reported width and height by densityDpi / 240 and returns the same unscaled
     * bitmap. For example, at 480 dpi the factor is 2.0, so a 32x48 image gives width 64 and
     * height 96; at 160 dpi the factor is 0.666, giving 21 and 32 after truncation.
     */
    private Bitmap toAnnotationBitmap() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenDpi = metrics.densityDpi;

        float scaleFactor = screenDpi / 240.0F;
        this.setWidth((int) (this.bitmap.getWidth() * scaleFactor));
        this.setHeight((int) (this.bitmap.getHeight() * scaleFactor));

        return bitmap;
    }

    /**
     * The returned array holds width*height*4 bytes, while getWidth and getHeight hold the
     * density-scaled size, so the two sizes can differ.
     */
    public final byte[] toAnnotationData() {
        Bitmap theBitmap = toAnnotationBitmap();

        bitmapWidth = theBitmap.getWidth();
        bitmapHeight = theBitmap.getHeight();

        int[] pixels = new int[bitmapWidth * bitmapHeight];
        theBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

        byte[] data = new byte[pixels.length*4];
        for (int y = bitmapHeight-1; y >= 0; --y) {
            for (int x = 0; x < bitmapWidth; ++x) {
                // Output row y takes source row height-1-y, which flips the image vertically: with
                // height 3, output row 2 reads source row 0.
                int revY = bitmapWidth*(bitmapHeight-1-y);
                int oldIndex = revY + x;
                int newIndex = bitmapWidth*y + x;
                // getPixels packs each pixel as ARGB, so 0x80FF2010 is written as bytes FF, 20,
                // 10, 80, which is red, green, blue, alpha; the alpha shift is arithmetic but the
                // byte cast keeps only its low eight bits.
                data[newIndex * 4 + 2] = (byte) (pixels[oldIndex] & 0xFF);
                data[newIndex * 4 + 1] = (byte) ((pixels[oldIndex] & 0xFF00) >> 8);
                data[newIndex * 4] = (byte) ((pixels[oldIndex] & 0xFF0000) >> 16);
                data[newIndex * 4 + 3] = (byte) ((pixels[oldIndex] & 0xFF000000) >> 24);
            }
        }
        // Recycles the bitmap this annotation holds, so a second call would read pixels from a
        // recycled bitmap.
        theBitmap.recycle();
        return data;
    }

    public AnnotationType getType() {
        return type;
    }

    public void setType(AnnotationType type) {
        this.type = type;
    }

    public AnnotationStyle getStyle() {
        return style;
    }

    public void setStyle(AnnotationStyle style) {
        this.style = style;
    }

    public AnnotationLayer getLayer() {
        return layer;
    }

    public void setLayer(AnnotationLayer layer) {
        this.layer = layer;
    }

    public Location getLocation() {
        return latLon;
    }

    public void setLocation(Location location) {
        latLon = location;
    }
    
    /**
     * Base behavior reports every touch type as not handled; subclasses can override it.
     */
    public boolean onTouch(int screenX, int screenY, TouchType touchType) {
        return false;
    }
    
    public boolean needRefresh() { return false; }

    public boolean isHighlight() { return isHighlight; }

    public void setIsHighlight(boolean isHighlight) { this.isHighlight = isHighlight; }

    public long getGraphicId() { return graphicId; }

    public void setGraphicId(long graphicId) { this.graphicId = graphicId; }

    public long getAnnotationId() { return annotationId; }

    public void setAnnotationId(long annotationId) { this.annotationId = annotationId; }

    public String getPopupText() { return popupText; }

    public void setPopupText(String popupText) {
        this.popupText = popupText;
    }

    public int getWidth() { return width; }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() { return height; }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Half the display width, so before any width is set it gives -1/2, which is 0 in integer
     * division.
     */
    public int getX() { return this.getWidth()/2; }
    public int getY() { return 0; }

    public int getBitmapWidth() { return bitmapWidth; }
    public int getBitmapHeight() { return bitmapHeight; }

    public int getVerticalAlignment() { return verticalAlignment; }

    public void setVerticalAlignment(int verticalAlignment) { this.verticalAlignment = verticalAlignment; }

    public int getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(int horizontalAlignment) { this.horizontalAlignment = horizontalAlignment; }
}
