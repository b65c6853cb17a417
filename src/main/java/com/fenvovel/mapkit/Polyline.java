package com.fenvovel.mapkit;

/**
 * A class describes a polyline shape
 */
public class Polyline extends Shape {

    /**
     * Default constructor
     */
    public Polyline() {
        // Serialized as type 1 by Shape.typeValue.
        super (Shape.ShapeType.Polyline);
    }
}
