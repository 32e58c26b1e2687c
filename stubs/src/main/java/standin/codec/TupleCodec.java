// Stand-in host part: the tuple codec behind the game's PacketCodec.tuple factories (class_9139).
package standin.codec;

import java.util.List;
import java.util.function.Function;
import net.minecraft.class_9139;

/** Codes a value as its fields in order, each with its own codec. */
public final class TupleCodec<B, V> implements class_9139<B, V> {
    private final List<class_9139<? super B, ?>> codecs;
    private final List<? extends Function<V, ?>> getters;
    private final Function<Object[], V> ctor;

    public TupleCodec(List<class_9139<? super B, ?>> codecs, List<? extends Function<V, ?>> getters,
                      Function<Object[], V> ctor) {
        this.codecs = codecs;
        this.getters = getters;
        this.ctor = ctor;
    }

    public List<class_9139<? super B, ?>> codecs() {
        return codecs;
    }

    /** The field values of a value, in wire order. */
    public Object[] fields(V value) {
        Object[] out = new Object[getters.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = getters.get(i).apply(value);
        }
        return out;
    }

    /** Builds a value from its field values. */
    public V build(Object[] fields) {
        return ctor.apply(fields);
    }

    @Override
    public V decode(B buf) {
        Object[] fields = new Object[codecs.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = codecs.get(i).decode(buf);
        }
        return build(fields);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void encode(B buf, V value) {
        Object[] fields = fields(value);
        for (int i = 0; i < fields.length; i++) {
            ((class_9139<? super B, Object>) codecs.get(i)).encode(buf, fields[i]);
        }
    }
}
