/*
 * Holds announcements read from the backend's JSON and carried between components as Parcelables.
 * parseAnnounces builds one object per JSON object in the announces array. writeToParcel and
 * CREATOR write and read the same six fields in the same order.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One announcement from the backend. rate: 1 once a day, 2 only once, else every two hours.
 */
public class AnnounceInfo implements Parcelable {
    public enum AnnounceType {
        /**
         * Each constant carries its backend code, while the type field itself stays a plain int.
         */
        NORMAL(1), UPDATE_VERSION(2);

        public final int code;

        AnnounceType(int code) {
            this.code = code;
        }
    }

    public long id;
    public int rate;
    public int type;
    public String title;
    public String content;
    public String url;

    public AnnounceInfo() {
    }

    /** Reads the "announces" array of the reply's data. */
    public static ArrayList<AnnounceInfo> parseAnnounces(JSONObject data) {
        ArrayList<AnnounceInfo> list = new ArrayList<>();
        // A null data object or a missing array gives an empty list, never null.
        JSONArray array = data == null ? null : data.optJSONArray("announces");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that aren't JSON objects are skipped, so the list can be shorter than the
            // array.
            if (item == null) {
                continue;
            }
            AnnounceInfo info = new AnnounceInfo();
            // Missing fields fall back to the opt defaults: 0 for numbers and an empty string for
            // text.
            info.id = item.optLong("id");
            info.rate = item.optInt("rate");
            info.type = item.optInt("type");
            info.title = item.optString("title");
            info.content = item.optString("content");
            info.url = item.optString("url");
            list.add(info);
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel, or values are read into the wrong
        // members.
        dest.writeLong(id);
        dest.writeInt(rate);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
    }

    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            AnnounceInfo info = new AnnounceInfo();
            info.id = in.readLong();
            info.rate = in.readInt();
            info.type = in.readInt();
            info.title = in.readString();
            info.content = in.readString();
            info.url = in.readString();
            return info;
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            return new AnnounceInfo[size];
        }
    };
}
