// Stand-in for the game's PacketCodecs (intermediary class_9135): the basic codecs the payloads use.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import standin.codec.BasicCodec;

public final class class_9135 {
    public static final class_9139<ByteBuf, Boolean> field_48547 = new BasicCodec<>(BasicCodec.Kind.BOOL, 0);
    public static final class_9139<ByteBuf, byte[]> field_48987 = new BasicCodec<>(BasicCodec.Kind.BYTES, Integer.MAX_VALUE);
    public static final class_9139<ByteBuf, String> field_48554 = method_56364(32767);

    private class_9135() {
    }

    /** A string codec that refuses strings longer than maxLength chars. */
    public static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return new BasicCodec<>(BasicCodec.Kind.STRING, maxLength);
    }
}
