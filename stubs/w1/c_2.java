// Stand-in for Google Play services' obfuscated ClientSettings (w1.c_2); the app only names it as a parameter type.
package w1;

/**
 * Has no members here, unlike the real ClientSettings.
 */
public final class c_2 {}
