/*
 * Stand-in for the push SDK's OneSignal (no push service is reached here): startInit hands back a
 * builder whose init() starts nothing.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
        }
    }
}
