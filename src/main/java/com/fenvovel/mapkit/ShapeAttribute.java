package com.fenvovel.mapkit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shape attribute describes the visual outlook of a shape
 */
public class ShapeAttribute {
	/**
	 * Written to JSON as a signed int, so opaque colors come out negative. Example: 0xFF0000FF is
	 * written as -16776961.
	 */
	private int color; // ARGB value
	private double lineWidth; // line width
	private double stretchFactor; // stretch factor
	private int textureResourceHeight; // texture resource height
	private int textureResourceWidth; // texture resource width
	private String textureResourceName; // resource path of texture resource
	private boolean isPatterned; // pattern flag for the shape
	
	/**
	 * method to retrieve the color
	 * @return color
	 */
	public int getColor() {
		return color;
	}

	/**
	 * method to set the color
	 * @param color
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * method to get line width
	 * @return line width
	 */
	public double getLineWidth() {
		return lineWidth;
	}

	/**
	 * method to set line width
	 * @param lineWidth
	 */
	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * method to get stretch factor
	 * @return stretch factor
	 */
	public double getStretchFactor() {
		return stretchFactor;
	}

	/**
	 * method to set stretch factor
	 * @param stretchFactor
	 */
	public void setStretchFactor(double stretchFactor) {
		this.stretchFactor = stretchFactor;
	}

	/**
	 * method to get texture resource height
	 * @return texture resource height
	 */
	public int getTextureResourceHeight() {
		return textureResourceHeight;
	}

	/**
	 * method to set texture resource height
	 * @param textureResourceHeight
	 */
	public void setTextureResourceHeight(int textureResourceHeight) {
		this.textureResourceHeight = textureResourceHeight;
	}

	/**
	 * method to get texture resource width
	 * @return texture resource width
	 */
	public int getTextureResourceWidth() {
		return textureResourceWidth;
	}

	/**
	 * method to set texture resource width
	 * @param textureResourceWidth
	 */
	public void setTextureResourceWidth(int textureResourceWidth) {
		this.textureResourceWidth = textureResourceWidth;
	}

	/**
	 * method to get texture resource name
	 * @return texture resource name
	 */
	public String getTextureResourceName() {
		return textureResourceName;
	}

	/**
	 * method to set texture resource name
	 * @param textureResourceName path for texture resource
	 */
	public void setTextureResourceName(String textureResourceName) {
		this.textureResourceName = textureResourceName;
	}


	/**
	 * method to get pattern flag
	 * @return wether the shape is using pattern
	 */
	public boolean isPatterned() {
		return isPatterned;
	}

	/**
	 * method to set pattern flag
	 * @param isPatterned
	 */
	public void setPatterned(boolean isPatterned) {
		this.isPatterned = isPatterned;
	}

	/**
	 * All seven fields are always written, and unset ones go out as 0, 0.0 or false. A NaN or
	 * infinite lineWidth or stretchFactor makes put throw JSONException.
	 */
	public JSONObject toJson () throws JSONException {
		JSONObject jsonObject = new JSONObject ();
		jsonObject.put("stretchFactor", stretchFactor);
		jsonObject.put("textureResourceHeight", textureResourceHeight);
		jsonObject.put("textureResourceWidth", textureResourceWidth);
		// A null name becomes an empty string, because put with null would remove the key instead
		// of writing it.
		jsonObject.put("textureResourceName", textureResourceName != null ? textureResourceName : "");
		jsonObject.put("isPatterned", isPatterned);
		jsonObject.put("color", color);
		jsonObject.put("lineWidth", lineWidth);
			
		return jsonObject;
	}
}
