package com.fenvovel.mapkit;

import android.location.Location;

/**
 * Every method here is abstract, so an implementer must supply all of them, including ones it
 * ignores.
 */
public interface MapViewEventListener {
	/**
	 * Indicate the event for touch actions
	 *
	 */
	public enum TouchEvent {
		Begin,
		Move,
		End,
		Invalid
	}

	/**
	 * Indicate current connectivity status
	 *
	 */
	public enum ConnectivityStatus {
		/**
		 * Reported through connectivityStatusChanged.
		 */
		Authenticated,
		Rejected,
		Unreachable
	}

	/**
	 * Indicate the current map status
	 *
	 */
	public enum MapLoadStatus {
		/**
		 * Reported through mapLoadStatusChanged.
		 */
		Created,
		Resized,
		Rendered
	}

	/***
	 * Indicate called when the map renders its view initially or after a view
	 * resize
	 *
	 * @param mapLoadStatus
	 */
	void mapLoadStatusChanged(MapLoadStatus mapLoadStatus);

	/**
	 * This method will be called when the traffic is tapped at cross street
	 *
	 * @param streetName street name
	 * @param crossStreet cross street name if the incident is at the intersection
	 * @return popup view instance if user want to show a popup, of null
	 */

	Popup trafficIncidentTappedAtCrossStreet(String streetName, String crossStreet);



	/**
	 * This method will be called when the annotation on map is being tapped
	 *
	 * @param annotation the annotation was tapped
	 * @return the custom popup view for animation or null if nothing to show
	 */
	Popup annotationWasTapped(Annotation annotation);

	/**
	 * This method will be called when was tapped at location
	 *
	 * @param location
	 *            the location was tapped
	 * @param showPopupInScreen
	 *            if the map need show popup balloon in which screen
	 * @return if MapView should display a popup view or not.
	 */
	boolean mapWasTappedAtLocation(Location location,
			boolean showPopupInScreen);

	/**
	 * This method will be called when connectivity changes
	 *
	 * @param status
	 */
	void connectivityStatusChanged(ConnectivityStatus status);

	/**
	 * This method will be called when zoom level changes for map view
	 *
	 * @param currentZoomLevel current zoom level
	 */
	void mapDidZoom(float currentZoomLevel);

	/**
	 * This method will be called when the map is panning.
	 */
	void mapIsPanning();

	/**
	 * This method will be called when the map is zooming.
	 */
	void mapIsZooming();
}
