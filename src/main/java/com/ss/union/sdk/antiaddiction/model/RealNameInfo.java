/*
 * Holds a did plus real-name validity and adult flags, and converts them to and from JSON under
 * snake_case keys that toJson and fromJson share, so a round trip keeps all three fields.
 */
package com.ss.union.sdk.antiaddiction.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameInfo {
    public String did;
    public boolean realNameValid;
    public boolean isAdult;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("did", did);
            json.put("real_name_valid", realNameValid);
            json.put("is_adult", isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static RealNameInfo fromJson(JSONObject o) {
        RealNameInfo info = new RealNameInfo();
        // A null object yields a default instance: null did and both flags false.
        if (o != null) {
            info.did = o.optString("did");
            info.realNameValid = o.optBoolean("real_name_valid");
            info.isAdult = o.optBoolean("is_adult");
        }
        return info;
    }
}
