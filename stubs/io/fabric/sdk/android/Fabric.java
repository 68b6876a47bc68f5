/*
 * Stand-in for the crash reporter's starter (no reporting server is reached here): it records the
 * kits it was started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    public static final List<Object> kits = new ArrayList<>();

    public static void with(Context context, Object kit) {
        kits.add(kit);
    }
}
