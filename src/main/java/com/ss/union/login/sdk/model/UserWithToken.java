/*
 * Pairs a user with a flag that says whether its token is still valid, and converts the pair to
 * and from the user's JSON form with one extra "token_valid" field.
 */
package com.ss.union.login.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWithToken {

    public UserWithToken(User user, boolean tokenValid) {
        this.user = user;
        this.tokenValid = tokenValid;
    }

    public User user;
    public boolean tokenValid;

    public static UserWithToken parse(JSONObject json){
        if(json == null){
            // A null object gives null, not an empty pairing.
            return null;
        }
        // The user is parsed from the same object, and a missing "token_valid" reads as false.
        return new UserWithToken(User.parse(json), json.optBoolean("token_valid"));
    }

    public JSONObject toJson(){
        JSONObject jo = new JSONObject();
        try {
            // Without a user, the output holds only "token_valid". With a user, the flag is added
            // to the user's own JSON.
            if(user != null)
                jo = user.toJson();
            jo.put("token_valid", tokenValid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
