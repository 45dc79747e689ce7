// Stand-in for Google Play Licensing's (LVL) LicenseChecker. The licensing service of Google Play is not here, so
// every check is refused: the answer is onDontAllow(NOT_LICENSED), delivered on the main thread. Nothing lets an
// app past it.
package licensing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class LicenseValidator {
    private static final int NOT_LICENSED = 0x0231;

    private final Context context;
    private final ServerPolicy policy;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseValidator(Context context, ServerPolicy policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    public void checkAccess(LicenseResultListener callback) {
        handler.post(() -> callback.onDontAllow(NOT_LICENSED));
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void openLicensingUrl(Context activityContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activityContext.getPackageName()));
        activityContext.startActivity(intent);
    }
}
