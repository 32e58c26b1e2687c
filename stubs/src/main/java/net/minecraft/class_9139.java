// Stand-in for the game's PacketCodec (intermediary class_9139).
package net.minecraft;

import com.mojang.datafixers.util.Function4;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import standin.codec.TupleCodec;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** A codec for a value made of one field. */
    @SuppressWarnings("unchecked")
    static <B, V, T1> class_9139<B, V> method_56434(class_9139<? super B, T1> c1, Function<V, T1> g1,
                                                    Function<T1, V> ctor) {
        return new TupleCodec<>(List.of(c1), List.of(g1), a -> ctor.apply((T1) a[0]));
    }

    /** A codec for a value made of two fields, coded in order. */
    @SuppressWarnings("unchecked")
    static <B, V, T1, T2> class_9139<B, V> method_56435(class_9139<? super B, T1> c1, Function<V, T1> g1,
                                                        class_9139<? super B, T2> c2, Function<V, T2> g2,
                                                        BiFunction<T1, T2, V> ctor) {
        return new TupleCodec<>(List.of(c1, c2), List.of(g1, g2), a -> ctor.apply((T1) a[0], (T2) a[1]));
    }

    /** A codec for a value made of four fields, coded in order. */
    @SuppressWarnings("unchecked")
    static <B, V, T1, T2, T3, T4> class_9139<B, V> method_56905(class_9139<? super B, T1> c1, Function<V, T1> g1,
                                                                class_9139<? super B, T2> c2, Function<V, T2> g2,
                                                                class_9139<? super B, T3> c3, Function<V, T3> g3,
                                                                class_9139<? super B, T4> c4, Function<V, T4> g4,
                                                                Function4<T1, T2, T3, T4, V> ctor) {
        return new TupleCodec<>(List.of(c1, c2, c3, c4), List.of(g1, g2, g3, g4),
                a -> ctor.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
    }
}
