// Stand-in for an unidentified library that the build kept only under its ProGuard name (e.c.a.a.c); no registry serves it.
// PinValidationActivity asks it, before an SMS is sent again, whether the running app is signed with the certificate
// whose SHA-1 digest (Base64) it names. The check is real: it compares the installed package's signatures.
package e.c.a.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public final class c_2 {

    public interface Callback {
        void onResult(boolean passed);
    }

    private c_2() {
    }

    public static void b(Context context, String certificateDigest, Callback callback) {
        boolean passed = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
                    passed |= Base64.encodeToString(sha1, Base64.DEFAULT).equals(certificateDigest);
                }
            }
        } catch (Exception e) {
            passed = false;
        }
        callback.onResult(passed);
    }
}
