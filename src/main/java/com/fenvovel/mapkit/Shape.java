package com.fenvovel.mapkit;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shape is a base class for vector shapes, every vector shape should be a subitem of this class
 */
public class Shape {
	/**
	 * Shape type
	 *
	 */
	public enum ShapeType {
		Polygon,
		Polyline,
		}
	/**
	 * Polyline gives 1. Polygon and any unmatched type give 0. A null type throws at the switch.
	 */
	public int typeValue(ShapeType type) {
		int value = 0;
		switch (type) {
		case Polyline:
			value = 1;
			break;
		case Polygon:
		default:
			break;
		}
		
		return value;
	}
	
	private ArrayList<Location> path; // path for the shape
	private ShapeAttribute attribute; // attribute for the shape
	private ShapeType type; // type for the shape
	
	/**
	 * method to retrieve path
	 * @return path
	 */
	public ArrayList<Location> getPath() {
		return path;
	}
	
	/**
	 * set path
	 * @param path
	 */
	public void setPath(ArrayList<Location> path) {
		this.path = path;
	}
	
	/**
	 * retrieve attribute
	 * @return attribute
	 */
	public ShapeAttribute getAttribute() {
		return attribute;
	}
	
	/**
	 * set attribute
	 * @param attribute attribute to be set 
	 */
	public void setAttribute(ShapeAttribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * constructor
	 * @param type type for the shape
	 */
	public Shape(ShapeType type) {
		// The type is set only here and has no setter, so a shape's JSON type never changes.
		this.type = type;
	}
	
	/**
	 * get type
	 * @return type
	 */
	public ShapeType getType() {
		return type;
	}
	
	/**
	 * to json method for shape
	 * @return json object
	 * @throws JSONException
	 */
	public JSONObject toJson () throws JSONException {
		// Needs a non-null attribute and path, or it throws NullPointerException. Each point is
		// written as lat, lon and alt, and alt is 0.0 for a Location without altitude.
		Location location = null;
		JSONObject jsonObject = new JSONObject ();
		jsonObject.put("type", typeValue(this.type));
		jsonObject.put("attribute", attribute.toJson());
		JSONArray pathArray = new JSONArray ();
		Iterator<Location> iterPath = path.iterator();
		while (iterPath.hasNext()) {
			JSONObject locationJsonObject = new JSONObject ();
			location = iterPath.next();
			locationJsonObject.put("lat", location.getLatitude());
			locationJsonObject.put("lon", location.getLongitude());
			locationJsonObject.put("alt", location.getAltitude());
			pathArray.put (locationJsonObject);
		}
		
		jsonObject.put("path", pathArray);
		return jsonObject;
	}
}
