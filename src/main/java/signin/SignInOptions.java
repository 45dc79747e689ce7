/*
 * Immutable holder of sign-in settings. Every field is final and set once in the package-private
 * constructor. DEFAULT is a shared instance with every flag false and every other value null.
 */
package signin;

public final class SignInOptions implements t1.a_2.d_2 {

    /**
     * Every boolean argument here is false, and every string, number and selector argument is
     * null.
     */
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null,
            null, null);

    private final boolean forceCodeExchange;
    private final boolean offlineAccess;
    private final String serverClientId;
    private final boolean forceAccountPicker;
    private final boolean requestEmail;
    private final String hostedDomain;
    private final String accountName;
    private final Long sessionTimeout;
    private final Long cacheDuration;

    /**
     * The parameter order differs from the field order: requestEmail comes seventh, after
     * hostedDomain and accountName, so callers must follow this list rather than the fields.
     */
    SignInOptions(boolean forceCodeExchange, boolean offlineAccess, String serverClientId, boolean forceAccountPicker,
            String hostedDomain, String accountName, boolean requestEmail, Long sessionTimeout, Long cacheDuration,
            AvatarSelector selector) {
        this.forceCodeExchange = forceCodeExchange;
        this.offlineAccess = offlineAccess;
        this.serverClientId = serverClientId;
        this.forceAccountPicker = forceAccountPicker;
        this.requestEmail = requestEmail;
        this.hostedDomain = hostedDomain;
        this.accountName = accountName;
        this.sessionTimeout = sessionTimeout;
        this.cacheDuration = cacheDuration;
    }

    @Override
    public final boolean equals(Object object) {
        // The identity check returns true before any type test.
        if (object == this) {
            return true;
        }
        // instanceof is false for null, so null and other types both give false here.
        if (!(object instanceof SignInOptions)) {
            return false;
        }
        return w1.f_2.a(null, null) && w1.f_2.a(null, null) && w1.f_2.a(null, null) && w1.f_2.a(null, null)
                && w1.f_2.a(null, null);
    }

    @Override
    public final int hashCode() {
        return w1.f_2.b(new Object[] {Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null,
                null, null});
    }
}
