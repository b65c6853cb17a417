/*
 * Annotation that shows a caller-supplied bitmap at a location, as a screen-type flag in the first
 * user-defined layer. It ignores touches and never asks for a refresh. Its width and height are
 * set from display density each time the base class asks for the bitmap.
 */
package com.fenvovel.map.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GLMapImageAnnotation extends GLMapAnnotation {
	private Bitmap bitmap;

	public GLMapImageAnnotation(Context activity, int id, Bitmap bitmap, Location latLon) {
		super(activity, id);
		this.bitmap = bitmap;
		setLocation(latLon);
	}

	/**
	 * The new bitmap is used by the next toAnnotationBitmap call.
	 */
	protected void updateBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	protected Bitmap toAnnotationBitmap() {

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Size is scaled relative to 240 dpi, but the bitmap itself is not resized. For example,
		// 100x50 at 480 dpi records 200x100, and at 160 dpi the scale is about 0.667, which
		// truncates to 66x33.
		int scaleDensity = metrics.densityDpi;
		float scale = scaleDensity / 240.0f;
		this.setWidth((int) (bitmap.getWidth() * scale));
		this.setHeight((int) (bitmap.getHeight() * scale));
		return bitmap;
	}

	@Override
	public AnnotationType getType() {
		return AnnotationType.screen;
	}

	@Override
	public AnnotationLayer getLayer() {
		return AnnotationLayer.userDefinedFirst;
	}

	@Override
	public AnnotationStyle getStyle() {
		return AnnotationStyle.screenAnnotationFlag;
	}

	@Override
	public boolean onTouch(int insideX, int insideY, TouchType type) {
		return false;
	}

	@Override
	public boolean needRefresh() {
		return false;
	}

}
