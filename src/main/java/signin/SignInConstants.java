/*
 * Static keys, builders, scopes and API descriptors for sign-in. Each descriptor ties a name to
 * one builder and one key: API uses SignInClientBuilder with CLIENT_KEY, and INTERNAL_API uses
 * InternalClientBuilder with INTERNAL_CLIENT_KEY. Static fields initialise in textual order, so
 * the builders and keys must stay declared above the descriptors that read them. PROFILE_SCOPE and
 * EMAIL_SCOPE wrap the standard profile and email OAuth scope names.
 */
package signin;

import com.google.android.gms.common.api.Scope;

public final class SignInConstants {

    public static final t1.a_2.g_2<com.google.android.gms.signin.internal.a_2> CLIENT_KEY =
            new t1.a_2.g_2<>();

    public static final t1.a_2.g_2<com.google.android.gms.signin.internal.a_2> INTERNAL_CLIENT_KEY =
            new t1.a_2.g_2<>();

    public static final t1.a_2.a_3<com.google.android.gms.signin.internal.a_2, SignInOptions> CLIENT_BUILDER =
            new SignInClientBuilder();

    static final t1.a_2.a_3<com.google.android.gms.signin.internal.a_2, InternalOptions> INTERNAL_CLIENT_BUILDER =
            new InternalClientBuilder();

    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");

    public static final t1.a_2<SignInOptions> API =
            new t1.a_2<>("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final t1.a_2<InternalOptions> INTERNAL_API =
            new t1.a_2<>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
