// Stand-in for the raid dens mod's RaidRewardOverlay.
package com.necro.raid.dens.common.client.gui.screens;

/** A pending raid reward choice, queued in RaidDenGuiManager.OVERLAY_QUEUE. */
public class RaidRewardOverlay {
}
