// Stand-in for the Flashback mod's API class (Flashback): replay recording.
package com.moulberry.flashback;

import com.moulberry.flashback.record.Recorder;

public final class Flashback {
    /** The recording in progress, or null. */
    public static Recorder RECORDER;

    private Flashback() {
    }

    /** The stand-in never plays a replay back. */
    public static boolean isInReplay() {
        return false;
    }

    /**
     * Only creates a Recorder and logs a line; unlike Flashback, nothing is recorded and finishing
     * writes no file.
     */
    public static void startRecordingReplay() {
        if (RECORDER == null) {
            RECORDER = new Recorder();
            System.out.println("[host] flashback: recording started");
        }
    }

    public static void finishRecordingReplay() {
        if (RECORDER != null) {
            RECORDER = null;
            System.out.println("[host] flashback: recording saved");
        }
    }

    public static void pauseRecordingReplay(boolean paused) {
        if (RECORDER != null) {
            RECORDER.setPaused(paused);
            System.out.println("[host] flashback: recording " + (paused ? "paused" : "resumed"));
        }
    }

    public static void cancelRecordingReplay() {
        if (RECORDER != null) {
            RECORDER = null;
            System.out.println("[host] flashback: recording cancelled");
        }
    }
}
