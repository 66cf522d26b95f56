// Stand-in for the Fabric SDK (io.fabric.sdk.android): there is no crash-report service here, so
// starting it with its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // A new Fabric every call, unlike the SDK's, which returns one shared instance.
        return new Fabric();
    }
}
