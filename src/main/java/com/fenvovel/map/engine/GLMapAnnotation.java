/*
 * Abstract base for map annotations. Subclasses supply a bitmap through toAnnotationBitmap and
 * report their type, layer, style, touch handling and refresh need. toAnnotationData turns that
 * bitmap into a bottom-up RGBA byte array and records its size. Parcel support saves and restores
 * the ids, size, style and highlight flag in a fixed order. Location, context, alignment and
 * bitmap size are not parcelled.
 */
package com.fenvovel.map.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

public abstract class GLMapAnnotation implements Parcelable {
	public static enum AnnotationLayer {
		noLayer, tilePoiLayer, poiLayer, trafficIncident, trafficCamera, trafficSpeedTrap, routeWayPoint, vehicle, userDefinedFirst, userDefinedSecond, userDefineThird,
	}

	public static enum AnnotationType {
		fixed, billboard, sprite, splatted, screen2d, screen
	}

	public static enum AnnotationStyle {
		screenAnnotationPopup, screenAnnotationPin, screenAnnotationFlag, spriteAnnotationFlag, spriteIncident
	}

	public static enum TouchType {
		down, click, longClick, move, cancel
	}

	private Location latLon;
	private int bitmapWidth, bitmapHeight;

	private long graphicId, annotationId;
	protected Context activity;
	protected int id;
	/**
	 * Both start at -1 and change only through the setters, for example when a subclass sizes
	 * itself in toAnnotationBitmap.
	 */
	private int width = -1, height = -1;
	private String style;
	private boolean isHighlight;
	/**
	 * Default anchor uses Android Gravity constants: bottom vertically, centered horizontally.
	 */
	private int verticalAlignment = Gravity.BOTTOM;
	private int horizontalAlignment = Gravity.CENTER;

	public GLMapAnnotation(Context activity, int id) {
		super();
		this.activity = activity;
		this.id = id;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
	 * other shifts every later value. Context, location and alignment keep their defaults here.
	 */
	protected GLMapAnnotation(Parcel in) {
		id = in.readInt();
		graphicId = in.readLong();
		annotationId = in.readLong();
		width = in.readInt();
		height = in.readInt();
		style = in.readString();
		isHighlight = in.readInt() > 0;
	}

	/**
	 * Calls toAnnotationBitmap once and stores its size for getBitmapWidth and getBitmapHeight.
	 * After the bytes are copied, it recycles that bitmap, so the bitmap cannot be drawn again.
	 */
	public final byte[] toAnnotationData() {

		Bitmap annotationBitmap = toAnnotationBitmap();
		bitmapWidth = annotationBitmap.getWidth();
		bitmapHeight = annotationBitmap.getHeight();

		/* convert ARGB pixels to RGBA bytes, flipping the bitmap up-down */
		int[] inputPixels = new int[bitmapWidth * bitmapHeight];
		// Four bytes per pixel: for example, a 10x4 bitmap gives 40 ints and 160 bytes.
		byte[] outputPixels = new byte[inputPixels.length * 4];
		annotationBitmap.getPixels(inputPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		// Output row i takes input row height-1-i, so with a height of 4, output row 3 comes from
		// input row 0.
		for (int i = bitmapHeight - 1; i >= 0; i--) {
			for (int j = 0; j < bitmapWidth; j++) {
				int flippedIndex = i * bitmapWidth + j;
				int deFlippedIndex = (bitmapHeight - 1 - i) * bitmapWidth + j;
				// Android color ints are ARGB, so red goes to offset 0, green to 1, blue to 2 and
				// alpha to 3. For example, 0x80FF2010 becomes bytes FF 20 10 80. The byte cast
				// keeps only the low byte, so the sign-extended shift of alpha does no harm.
				outputPixels[flippedIndex * 4 + 2] = (byte) ((inputPixels[deFlippedIndex] & 0x000000ff));
				outputPixels[flippedIndex * 4 + 1] = (byte) ((inputPixels[deFlippedIndex] & 0x0000ff00) >> 8);
				outputPixels[flippedIndex * 4 + 0] = (byte) ((inputPixels[deFlippedIndex] & 0x00ff0000) >> 16);
				outputPixels[flippedIndex * 4 + 3] = (byte) ((inputPixels[deFlippedIndex] & 0xff000000) >> 24);

			}
		}
		annotationBitmap.recycle();

		return outputPixels;
	}

	protected abstract Bitmap toAnnotationBitmap();

	public abstract boolean onTouch(int onMap_x, int onMap_y, TouchType touchType);

	public abstract boolean needRefresh();

	public abstract AnnotationType getType();

	public abstract AnnotationLayer getLayer();

	public abstract AnnotationStyle getStyle();

	public Location getLocation() {
		return latLon;
	}

	public void setLocation(Location latLon) {
		this.latLon = latLon;
	}

	public boolean isHighlight() {
		return isHighlight;
	}

	public void setIsHighlight(boolean isHighlight) {
		this.isHighlight = isHighlight;
	}

	long getGraphicId() {
		return graphicId;
	}

	public void setGraphicId(long graphicId) {
		this.graphicId = graphicId;
	}

	public long getAnnotationId() {
		return annotationId;
	}

	public void setAnnotationId(long annotationId) {
		this.annotationId = annotationId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Anchor x is half the width: a width of 64 gives 32, and an unset width of -1 gives 0 through
	 * integer division.
	 */
	public int getX() {
		return getWidth() / 2;
	}

	public int getY() {
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The highlight flag is written as 1 or 0, and the Parcel constructor reads any value above 0
	 * as true.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeLong(graphicId);
		dest.writeLong(annotationId);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(style);
		dest.writeInt((isHighlight) ? 1 : 0);
	}

	protected int getBitmapWidth() {
		return bitmapWidth;
	}

	protected int getBitmapHeight() {
		return bitmapHeight;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
	
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
}
