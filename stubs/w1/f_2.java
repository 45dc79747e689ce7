// Stand-in for Google Play services' obfuscated Objects helper (com.google.android.gms.common.internal.Objects, w1.f_2).
package w1;

import java.util.Arrays;
import java.util.Objects;

public final class f_2 {
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int b(Object... values) {
        return Arrays.hashCode(values);
    }
}
