/*
 * Maps one account between backend JSON, the SDK's storage and Parcels. parse reads each field
 * with an opt default, and toJson writes the fields under the same keys. writeToParcel puts the
 * whole object in as one JSON string, and CREATOR parses it back with parse.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account as the backend gives it, and as the SDK stores and hands it to the game.
 */
public class User implements Parcelable {
    public String userId;
    public String openId;
    public String token;
    public String nickname;
    public String displayName;
    public String loginType;
    public String accountType;
    public String mobile;
    public String did;
    public boolean realNameValid;
    public boolean isAdult;
    public boolean needAdultTip;
    public boolean phoneVerified;
    /**
     * Defaults to true, the same default parse uses when auto_login is missing.
     */
    public boolean autoLogin = true;
    public boolean loggedIn;

    public User() {
    }

    public static User parse(JSONObject json) {
        // A null input gives a null result, so callers must check what comes back.
        if (json == null) {
            return null;
        }
        User user = new User();
        // Missing strings become empty strings and missing booleans become false, apart from
        // auto_login.
        user.userId = json.optString("user_id");
        user.openId = json.optString("open_id");
        user.token = json.optString("token");
        user.nickname = json.optString("nickname");
        user.displayName = json.optString("display_name");
        user.loginType = json.optString("login_type");
        user.accountType = json.optString("account_type");
        user.mobile = json.optString("mobile");
        user.did = json.optString("did");
        user.realNameValid = json.optBoolean("real_name_valid");
        user.isAdult = json.optBoolean("is_adult");
        user.needAdultTip = json.optBoolean("need_adult_tip");
        user.phoneVerified = json.optBoolean("phone_verified");
        user.autoLogin = json.optBoolean("auto_login", true);
        // loggedIn is stored under is_login, not under its field name.
        user.loggedIn = json.optBoolean("is_login");
        return user;
    }

    public static User fromJson(JSONObject json) {
        return parse(json);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("open_id", openId);
            json.put("token", token);
            json.put("nickname", nickname);
            json.put("display_name", displayName);
            json.put("login_type", loginType);
            json.put("account_type", accountType);
            json.put("mobile", mobile);
            json.put("did", did);
            json.put("real_name_valid", realNameValid);
            json.put("is_adult", isAdult);
            json.put("need_adult_tip", needAdultTip);
            json.put("phone_verified", phoneVerified);
            json.put("auto_login", autoLogin);
            json.put("is_login", loggedIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parceling reuses toJson and parse, so a new field must be added to both, under the same
        // key, to get through a Parcel.
        dest.writeString(toJson().toString());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            try {
                // The JSON string written by writeToParcel is read back and mapped by the same
                // parse used for backend replies.
                return parse(new JSONObject(in.readString()));
            } catch (JSONException e) {
                // Unreadable JSON yields a fresh User, with autoLogin true and everything else
                // unset, instead of an exception.
                return new User();
            }
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
