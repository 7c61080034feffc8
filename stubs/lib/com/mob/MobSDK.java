// Stand-in for MobSDK (com.mob), which no registry serves; only the members this app calls.
package com.mob;

import android.content.Context;

/** Keeps the policy answer and the context; the context may be null. */
public class MobSDK {

    private static boolean policyGranted;
    private static Context context;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
