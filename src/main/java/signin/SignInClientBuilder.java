/*
 * Builder registered as CLIENT_BUILDER: it casts options to SignInOptions, then builds the client
 * from the context, looper, client settings and both listeners, passing true and a value derived
 * from the settings.
 */
package signin;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends t1.a_2.a_3 {

    @Override
    public final t1.a_2.f_2 a(Context context, Looper looper, w1.c_2 clientSettings,
            Object options, t1.f_2.a_2 connectionCallbacks, t1.f_2.b_2 connectionFailedListener) {
        SignInOptions signInOptions = (SignInOptions) options;
        return new com.google.android.gms.signin.internal.a_2(context, looper, true, clientSettings,
                com.google.android.gms.signin.internal.a_2.L(clientSettings), connectionCallbacks, connectionFailedListener);
    }
}
