// Stand-in for Google Play services' obfuscated sign-in callbacks (ISignInCallbacks, n2.c_2); a parameter type only.
package n2;

public interface c_2 {}
