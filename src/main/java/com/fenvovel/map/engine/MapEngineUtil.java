/*
 * Translates the mapkit annotation enums into the values the native GL engine expects, and
 * converts zoom levels between the two scales. Each converter is a standalone static switch with
 * its own fallback for unlisted constants, and the class holds no state.
 */
package com.fenvovel.map.engine;

import com.fenvovel.app.android.jni.GLEngineJNI;
import com.fenvovel.mapkit.Annotation;

class MapEngineUtil {
	/**
	 * @param type
	 * 
	 * Judging which type of Annotation between 2D and 3D is.
	 */
	static int convertToAnnotationType(Annotation.AnnotationType type) {
		int typeValue;

		// As with any enum switch, a null type throws NullPointerException here rather than
		// reaching the default.
		switch (type) {
		case Flat:
			typeValue = GLEngineJNI.ANNOTATION_FIXED;
			break;
		case ViewerFacing:
			typeValue = GLEngineJNI.ANNOTATION_SPRITE;
			break;
		case Screen2D:
			typeValue = GLEngineJNI.ANNOTATION_2D;
			break;
		case LatLonToScreen2D:
			typeValue = GLEngineJNI.ANNOTATION_SCREEN;
			break;
        // Any other constant gets the same value as LatLonToScreen2D.
        default:
			typeValue = GLEngineJNI.ANNOTATION_SCREEN;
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
		
		// The results are dotted style keys; SpriteIncident is the one case taken from the
		// traffic_annotation group rather than a screen or sprite group.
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
        // Unlisted styles get the same key as ScreenAnnotationFlag.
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
		
		switch (layer) {
		case RouteWayPoint:
            annotationLayer = GLEngineJNI.eTnMapLayer_RouteWaypoint;
            break;

		case PoiLayer:
            annotationLayer = GLEngineJNI.eTnMapLayer_PoiLayer;
			break;

		case TrafficCamera:
            annotationLayer = GLEngineJNI.eTnMapLayer_TrafficCamera;
            break;

		case TrafficIncident:
            annotationLayer = GLEngineJNI.eTnMapLayer_TrafficIncident;
            break;

		case TrafficSpeedTrap:
            annotationLayer = GLEngineJNI.eTnMapLayer_TrafficSpeedTrap;
            break;
		case TilePoiLayer:
            annotationLayer = GLEngineJNI.eTnMapLayer_TilePoiLayer;
            break;

		case Vehicle:
			annotationLayer = GLEngineJNI.eTnMapLayer_Vehicle;
			break;

		case NoLayer:
			annotationLayer = GLEngineJNI.eTnMapLayer_NoLayer;
			break;

		case UserDefinedFirst:
            annotationLayer = GLEngineJNI.eTnMapLayer_UserDefined;
			break;

		case UserDefinedSecond:
            // This case and UserDefineThird return literal layer values instead of GLEngineJNI
            // constants, so they will not follow any change to those constants.
            annotationLayer = 37; //ANNOTATION_LAYER_USER_DEFINED_SECOND
            break;

		case UserDefineThird:
            annotationLayer = 42;
            break;
        // Unlisted layers get the same layer as UserDefinedFirst.
        default:
            annotationLayer = GLEngineJNI.eTnMapLayer_UserDefined;
            break;
		}

		return annotationLayer;
	}

    /**
	 * Converts a normal zoom level to the FenvoVel map engine zoom level.
	 */
    static float toFenvovelZoomLevel(float zoomLevel) {
        // The mapping mirrors the zoom around 17, so zoom 5 becomes 12 and zoom 17 becomes 0; the
        // formula is its own inverse.
        return 17.0f - zoomLevel;
    }

    static float toNormalZoomLevel(float zoomLevel) {
        // Undoes toFenvovelZoomLevel with the same formula, so 12 maps back to 5.
        return 17.0f - zoomLevel;
    }
}
