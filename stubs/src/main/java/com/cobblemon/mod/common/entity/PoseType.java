// Stand-in for Cobblemon's PoseType.
package com.cobblemon.mod.common.entity;

/** The pose a Pokemon model is drawn in. */
public enum PoseType {
    PROFILE,
    SLEEP
}
