// Stand-in for Google Play services' obfuscated SignInClientImpl (com.google.android.gms.signin.internal.a_2).
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public class a_2 implements t1.a_2.f_2 {
    public static final int L = 0;

    private final Context context;
    private final Looper looper;
    private final boolean requireSignIn;
    private final w1.c_2 clientSettings;
    private final Bundle signInOptions;

    /**
     * Drops both listener arguments; the real client reports connection events through them.
     */
    public a_2(Context context, Looper looper, boolean requireSignIn, w1.c_2 clientSettings, Bundle signInOptions,
            t1.f_2.a_2 connectionCallbacks, t1.f_2.b_2 connectionFailedListener) {
        this.context = context;
        this.looper = looper;
        this.requireSignIn = requireSignIn;
        this.clientSettings = clientSettings;
        this.signInOptions = signInOptions;
    }

    public static Bundle L(w1.c_2 clientSettings) {
        return new Bundle();
    }
}
