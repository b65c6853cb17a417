package com.fenvovel.mapkit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class represents a vector overlay id
 */
public class OverlayId {
	public long modelId; // model id
	public long instanceId; // instance id
	
	/**
	 * default constructor
	 * @param jsonObject json object to construct
	 */
	public OverlayId (JSONObject jsonObject) {
		if (jsonObject != null) {
			modelId = jsonObject.optLong("modelId");
			// The instance id is stored under "canvasId" both here and in toJson. Missing keys
			// give 0, and a null object leaves both ids at 0.
			instanceId = jsonObject.optLong("canvasId");
		}
	}
	
	/**
	 * to json for id
	 * @return json object that represents for current object
	 * @throws JSONException
	 */
	public JSONObject toJson () throws JSONException {
		JSONObject json = new JSONObject ();
		json.put("modelId", modelId);
		json.put("canvasId", instanceId);
		
		return json;
	}
}
