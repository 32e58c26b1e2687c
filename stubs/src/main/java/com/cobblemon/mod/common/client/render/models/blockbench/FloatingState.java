// Stand-in for Cobblemon's FloatingState (animation state of a model drawn outside the world).
package com.cobblemon.mod.common.client.render.models.blockbench;

/** Per-view animation state; the placeholder model has no animation, so it holds nothing. */
public class FloatingState {
    public FloatingState() {
    }
}
