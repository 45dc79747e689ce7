/*
 * Returns part as a fraction of total, or 0 if either is zero.
 */
package app.cipher;

public class MathUtils {

    public static float ratio(int total, int part){
        if (total==0 || part==0) return 0;
        return (float)part / (float)total;
    }

}
