// Stand-in host part: turns a payload into one text line and back, through its registered codec (class_9139).
package standin.codec;

import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.class_9139;

/**
 * A tuple codec of n fields takes the first n-1 space-separated words for its first fields and the rest of the
 * line for the last. Strings are the text, byte arrays its UTF-8 bytes, booleans "true"/"false".
 */
public final class PayloadText {
    private PayloadText() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object fromText(class_9139<?, ?> codec, String text) {
        if (!(codec instanceof TupleCodec)) {
            return field(codec, text);
        }
        TupleCodec tuple = (TupleCodec) codec;
        List<class_9139<?, ?>> codecs = tuple.codecs();
        int n = codecs.size();
        String[] words = text.split(" ", n);
        Object[] fields = new Object[n];
        for (int i = 0; i < n; i++) {
            fields[i] = field(codecs.get(i), i < words.length ? words[i] : "");
        }
        return tuple.build(fields);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String toText(class_9139<?, ?> codec, Object payload) {
        if (!(codec instanceof TupleCodec)) {
            return text(payload);
        }
        Object[] fields = ((TupleCodec) codec).fields(payload);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(text(fields[i]));
        }
        return sb.toString();
    }

    private static Object field(class_9139<?, ?> codec, String text) {
        BasicCodec.Kind kind = codec instanceof BasicCodec ? ((BasicCodec<?>) codec).kind() : BasicCodec.Kind.STRING;
        switch (kind) {
            case BYTES:
                return text.getBytes(StandardCharsets.UTF_8);
            case BOOL:
                return Boolean.parseBoolean(text.trim());
            default:
                return text;
        }
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return String.valueOf(value);
    }
}
