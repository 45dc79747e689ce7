/*
 * Client contract that adds sign-in with a callback, and disconnect.
 */
package signin;

public interface SignInClient extends t1.a_2.f_2 {

    void signIn(n2.c_2 callback);

    void disconnect();
}
