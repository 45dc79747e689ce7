// Stand-in for Google Play services' obfuscated Api class (com.google.android.gms.common.api.Api, shipped as t1.a_2),
// with its nested AbstractClientBuilder (a_3), ApiOptions (d_2), Client (f_2) and ClientKey (g_2).
package t1;

import android.content.Context;
import android.os.Looper;

public final class a_2<O extends a_2.d_2> {
    private final String name;
    private final a_3<?, O> clientBuilder;
    private final g_2<?> clientKey;

    public <C extends f_2> a_2(String name, a_3<C, O> clientBuilder, g_2<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public abstract static class a_3<C extends f_2, O> {
        public abstract C a(Context context, Looper looper, w1.c_2 clientSettings, O options,
                t1.f_2.a_2 connectionCallbacks, t1.f_2.b_2 connectionFailedListener);
    }

    public interface d_2 {}

    public interface f_2 {}

    public static final class g_2<C extends f_2> {}
}
