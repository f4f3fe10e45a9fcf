/*
 * Reads the first signing certificate of the running package, hashes its character form with
 * String.hashCode, and compares the hash to a fixed integer. On a mismatch it schedules
 * System.exit(0) on the main looper after a short random delay. On a match, or when the package
 * info, signature or string cannot be obtained, it does nothing.
 */
package com.evrevik.integrity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class SignatureCheck {
	
    public static void verifySignature(Context context) {
        Signature[] signatures = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Any failure here, including a missing package, leaves signatures null, so the method
            // returns without scheduling anything.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (Exception e) {
        }
        if (signatures != null) {
            Signature sig = null;
            if (signatures[0] != null) sig = signatures[0];
            String publicKey= null;
            if (sig != null) publicKey = sig.toCharsString();
            if (publicKey != null) {
                int hashCode = publicKey.hashCode();
                Integer key = Integer.valueOf("386333006");
                if (hashCode != key.intValue()) {
                    // Exit after a random delay of 2 to 6 seconds when the signature does not match
                    Handler handler = new Handler(Looper.getMainLooper());
                    // nextInt(5) returns 0 to 4, so with the +2 and the *1000 below a draw of 3
                    // becomes a 5000 ms delay.
                    int random = new Random().nextInt(5) + 2;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, random * 1000);
                }
            }
        }
    }
}
