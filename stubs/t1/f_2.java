// Stand-in for Google Play services' obfuscated GoogleApiClient (t1.f_2), with its nested
// ConnectionCallbacks (a_2) and OnConnectionFailedListener (b_2); the app only names them as parameter types.
package t1;

public abstract class f_2 {
    public interface a_2 {}

    public interface b_2 {}
}
