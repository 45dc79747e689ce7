// Stand-in for Google Play Licensing's (LVL) ServerManagedPolicy. It keeps no cached licence answer, so it never
// allows access on its own.
package licensing;

import android.content.Context;

public class ServerPolicy {
    private final Context context;
    private final DeviceObfuscator obfuscator;

    public ServerPolicy(Context context, DeviceObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
