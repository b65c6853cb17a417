package com.fenvovel.mapkit;

/**
 * A class describes a polygon shape
 */
public class Polygon extends Shape {
	
	/**
	 * Default constructor
	 */
	public Polygon () {
		// Serialized as type 0 by Shape.typeValue.
		super(ShapeType.Polygon);
	}
}
