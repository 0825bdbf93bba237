// Stand-in for GCM's InstanceID: the registration token is made on the device (a random UUID),
// one per instance, and the same for every call.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null)
            instance = new InstanceID();
        return instance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return token;
    }
}
