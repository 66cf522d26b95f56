// Stand-in for the Fabric SDK (io.fabric.sdk.android): with(Context, Kit...) only records the
// kits it was started with; there is no crash-report service here.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(new ArrayList<>(Arrays.asList(kits)));
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The kits Fabric was started with. */
    public List<Kit> getKits() {
        return kits;
    }
}
