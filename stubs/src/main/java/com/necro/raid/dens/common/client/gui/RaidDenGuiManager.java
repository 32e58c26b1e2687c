// Stand-in for the raid dens mod's RaidDenGuiManager.
package com.necro.raid.dens.common.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;

/** The raid overlays waiting to be shown, head first. */
public final class RaidDenGuiManager {
    public static final Deque<Object> OVERLAY_QUEUE = new ArrayDeque<>();

    private RaidDenGuiManager() {
    }
}
