// Stand-in host part: the basic codecs behind the game's PacketCodecs (class_9135).
package standin.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.class_9139;

/** A string, byte array or boolean, length-prefixed with a varint where it has a length. */
public final class BasicCodec<V> implements class_9139<ByteBuf, V> {
    public enum Kind { STRING, BYTES, BOOL }

    private final Kind kind;
    private final int maxLength;

    public BasicCodec(Kind kind, int maxLength) {
        this.kind = kind;
        this.maxLength = maxLength;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V decode(ByteBuf buf) {
        switch (kind) {
            case BOOL:
                return (V) Boolean.valueOf(buf.readBoolean());
            case BYTES: {
                byte[] bytes = new byte[readVarInt(buf)];
                buf.readBytes(bytes);
                return (V) bytes;
            }
            default: {
                // Unlike the game's string codec, this stub does not check the byte length against
                // maxLength before it allocates the array, and a string that is too long throws
                // IllegalStateException rather than DecoderException.
                byte[] bytes = new byte[readVarInt(buf)];
                buf.readBytes(bytes);
                String s = new String(bytes, StandardCharsets.UTF_8);
                if (s.length() > maxLength) {
                    throw new IllegalStateException("string longer than " + maxLength + " chars");
                }
                return (V) s;
            }
        }
    }

    @Override
    public void encode(ByteBuf buf, V value) {
        switch (kind) {
            case BOOL:
                buf.writeBoolean((Boolean) value);
                break;
            case BYTES: {
                byte[] bytes = (byte[]) value;
                writeVarInt(buf, bytes.length);
                buf.writeBytes(bytes);
                break;
            }
            default: {
                String s = (String) value;
                if (s.length() > maxLength) {
                    throw new IllegalStateException("string longer than " + maxLength + " chars");
                }
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                writeVarInt(buf, bytes.length);
                buf.writeBytes(bytes);
            }
        }
    }

    /**
     * This stub has no five-byte cap, while the game's varint reader throws on longer input.
     */
    static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
