// Stand-in for the game's RenderTickCounter (intermediary class_9779): the frame's partial tick.
package net.minecraft;

public class class_9779 {
    private float tickDelta;

    public float getTickDelta() {
        return tickDelta;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }
}
