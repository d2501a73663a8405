/*
 * Stand-in for the device-identifier SDK: an OAID made once per install and kept, handed to the
 * listener at once.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /** 0: the id was given to the listener. */
    public static int InitSdk(Context context, boolean isGetOaid, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("mdid_stub", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", "");
        if (oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id;
            }
        });
        return 0;
    }
}
