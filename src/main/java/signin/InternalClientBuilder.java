/*
 * Builder override tied to INTERNAL_API in SignInConstants; it first casts options to
 * InternalOptions, so any other options type fails with ClassCastException.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class InternalClientBuilder extends t1.a_2.a_3 {

    @Override
    public final t1.a_2.f_2 a(Context context, Looper looper, w1.c_2 clientSettings,
                                      Object options, t1.f_2.a_2 connectionCallbacks, t1.f_2.b_2 connectionFailedListener) {
        InternalOptions internalOptions = (InternalOptions) options;
        int flag = com.google.android.gms.signin.internal.a_2.L;
        throw null;
    }
}
