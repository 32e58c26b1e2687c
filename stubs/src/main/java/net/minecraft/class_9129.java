// Stand-in for the game's RegistryByteBuf (intermediary class_9129): the buffer play payloads are coded into.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class class_9129 extends class_2540 {
    public class_9129() {
        this(Unpooled.buffer());
    }

    public class_9129(ByteBuf buf) {
        super(buf);
    }
}
