// Stand-in for Fabric (not served here): logs the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
