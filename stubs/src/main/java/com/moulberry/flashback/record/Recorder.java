// Stand-in for the Flashback mod's Recorder: one recording in progress.
package com.moulberry.flashback.record;

public final class Recorder {
    private boolean paused;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
