package com.fenvovel.map.engine;

import com.fenvovel.mapkit.Annotation;

class MapEngineUtil {
	/**
	 * @param type
	 * 
	 * Judging which type of Annotation between 2D and 3D is.
	 */
	static int convertToAnnotationType(Annotation.AnnotationType type) {
		int typeValue;

		switch (type) {
		case Flat:
			typeValue = 0;
			break;
		case ViewerFacing:
			typeValue = 2;
			break;
		case Screen2D:
			typeValue = 4;
			break;
		case LatLonToScreen2D:
			typeValue = 5;
			break;
        default:
			typeValue = 5;
			break;
		}

		return typeValue;
	}

	/**
	 * @param style
	 * 
	 * Different Annotation with different style
	 */
	static String convertToAnnotationStyle(Annotation.AnnotationStyle style) {
		String annotationStyle;
		
		// Styles not listed here fall back to the flag screen style, the same as
		// ScreenAnnotationFlag.
		switch (style) {
		case ScreenAnnotationFlag:
			annotationStyle = "screen_annotations.flag_screen_annotation";
			break;

		case ScreenAnnotationPin:
            annotationStyle = "screen_annotations.poipin_screen_annotation";
			break;

		case ScreenAnnotationPopup:
            annotationStyle = "screen_annotations.poipopup_screen_annotation";
            break;

		case SpriteAnnotationFlag:
			annotationStyle = "sprite_annotations.flag_sprite_annotation";
			break;
		case SpriteIncident:
            annotationStyle = "traffic_annotation.accident_severe";
			break;
        default:
            annotationStyle = "screen_annotations.flag_screen_annotation";
            break;
		}

		return annotationStyle;
	}

	/**
	 * @param layer
	 * 
	 *  Maps an annotation layer to the map engine's layer index.
	 */
	static int convertToAnnotationLayer(Annotation.AnnotationLayer layer) {
		int annotationLayer;
		
		// User-defined layers sit 5 apart (32, 37, 42). NoLayer is the only negative value. Layers
		// not listed here share 32 with UserDefinedFirst.
		switch (layer) {
		case RouteWayPoint:
            annotationLayer = 5;
            break;

		case PoiLayer:
            annotationLayer = 1; //ANNOTATION_LAYER_POI
			break;

		case TrafficCamera:
            annotationLayer = 3;
            break;

		case TrafficIncident:
            annotationLayer = 2;
            break;

		case TrafficSpeedTrap:
            annotationLayer = 4;
            break;
		case TilePoiLayer:
            annotationLayer = 0;
            break;

		case Vehicle:
			annotationLayer = 6;
			break;

		case NoLayer:
			annotationLayer = -1;
			break;

		case UserDefinedFirst:
            annotationLayer = 32; //ANNOTATION_LAYER_USER_DEFINED_FIRST
			break;

		case UserDefinedSecond:
            annotationLayer = 37; //ANNOTATION_LAYER_USER_DEFINED_SECOND
            break;

		case UserDefineThird:
            annotationLayer = 42;
            break;
        default:
            annotationLayer = 32; //ANNOTATION_LAYER_USER_DEFINED_FIRST
            break;
		}

		return annotationLayer;
	}

    /**
	 * Converts a normal zoom level to the FenvoVel map engine zoom level.
	 */
    static float toFenvovelZoomLevel(float zoomLevel) {
        // The mapping is its own inverse, so both methods are identical. For example, normal 12
        // becomes engine 5, and engine 5 converts back to 12.
        return 17.0f - zoomLevel;
    }

    static float toNormalZoomLevel(float zoomLevel) {
        return 17.0f - zoomLevel;
    }
}
