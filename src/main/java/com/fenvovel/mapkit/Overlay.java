package com.fenvovel.mapkit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class represents a vector overlay with multiple shapes
 */
public class Overlay {
	/**
	 * Stays null until setShapeSetId is called, and that setter is package-private, so only
	 * com.fenvovel.mapkit code can assign the id.
	 */
	private Integer shapeSetId; // shape set id assigned by client
	private ArrayList<Shape> shapes = new ArrayList<Shape> (); // shapes
	
	/**
	 * shape set id getter
	 * @return shape set id
	 */
	public Integer getShapeSetId() {
		return shapeSetId;
	}

	/**
	 * shape set id setter
	 * @param shapeSetId shape set id
	 */
	void setShapeSetId(Integer shapeSetId) {
		this.shapeSetId = shapeSetId;
	}

	/**
	 * method to add a shape
	 * @param shape shape to be added
	 */
	public void addShape (Shape shape) {
		shapes.add (shape);
	}
	
	/**
	 * method to get a specific shape
	 * @param shapeIndex index of the shape
	 * @return the shape
	 */
	public Shape getShape (int shapeIndex) {
		// An index at or past the end returns null, and a negative index reaches ArrayList.get and
		// throws.
		if (shapeIndex >= shapes.size()) {
			return null;
		} else {
			return shapes.get (shapeIndex);
		}
	}
	
	/**
	 * An overlay without shapes writes an empty shapes array. A null shapeSetId makes put drop the
	 * key instead of writing it.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject ();
		jsonObject.put("shapeSetId", shapeSetId);
		JSONArray shapeArray = new JSONArray(); 
		for (Shape shape : shapes) {
			shapeArray.put(shape.toJson());
		}
		
		jsonObject.put("shapes", shapeArray);
		return jsonObject;
	}
}
