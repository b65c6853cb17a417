/*
 * Holds a model id and an instance id, and reads them from or writes them to a JSON object.
 */
package com.fenvovel.map.engine;

import org.json.JSONException;
import org.json.JSONObject;

public class OverLayId {

    public long modelId;
    // Stored in JSON under the "canvasId" key
    public long instanceId;

    public OverLayId(JSONObject object) {
        // A null object leaves both ids at 0, and optLong also gives 0 for any missing or
        // non-numeric key.
        if (object != null) {
            modelId = object.optLong("modelId");
            instanceId = object.optLong("canvasId");
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("modelId", modelId);
        object.put("canvasId", instanceId);
        return object;
    }
}
