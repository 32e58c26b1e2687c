/*
 * When the local language data has a "cobbletcg_client." key, this replaces the CobbleTCG client
 * text lookup with that translation. It fills both %name% and %s or %n$s placeholders. @Pseudo and
 * require = 0 let it load even when the target class is absent. With no local entry, the original
 * method runs unchanged.
 */
package net.valdator.hud.client.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2477;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "es.stellarmc.cobbletcg.client.ClientTexts", remap = false)
public abstract class CobbleTcgTextMixin {
    /**
     * Matches %s and %n$s. Group 1 holds n when it is present.
     */
    private static final Pattern POSITIONAL_ARGUMENT = Pattern.compile(
            "%(?:(\\d+)\\$)?s");

    @Inject(method = "get", at = @At("HEAD"), cancellable = true, require = 0)
    private static void cubenethud$preferLocalRussian(
            String id,
            Object[] params,
            CallbackInfoReturnable<class_2561> cir
    ) {
        String key = "cobbletcg_client." + id;
        String translated = class_2477.method_10517().method_48307(key);
        // The code treats a lookup that echoes the key back as "no local entry" and returns
        // without cancelling.
        if (translated.equals(key)) return;
        List<String> values = new ArrayList<>();
        if (params != null) {
            // Parameters come as name/value pairs for %name% placeholders.
            for (int i = 0; i + 1 < params.length; i += 2) {
                String name = String.valueOf(params[i]);
                String value = String.valueOf(params[i + 1]);
                // Each pair fills its %name% placeholder, and its value is also kept in order for
                // the positional slots. An odd trailing element is ignored.
                translated = translated.replace("%" + name + "%", value);
                values.add(value);
            }
        }
        Matcher matcher = POSITIONAL_ARGUMENT.matcher(translated);
        StringBuffer formatted = new StringBuffer();
        int sequential = 0;
        while (matcher.find()) {
            // A plain %s takes the next value in order, while %n$s is one-based. Example: values
            // [Ann, 3] with "%2$s by %s" gives "3 by Ann", because %2$s picks index 1 and %s picks
            // index 0.
            int index = matcher.group(1) == null
                    ? sequential++ : Integer.parseInt(matcher.group(1)) - 1;
            // An index out of range leaves the placeholder text as is. %0$s gives index -1, so it
            // is also left as is.
            String value = index >= 0 && index < values.size()
                    ? values.get(index) : matcher.group();
            // quoteReplacement keeps any $ or \ in a value literal.
            matcher.appendReplacement(formatted, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(formatted);
        translated = formatted.toString();
        cir.setReturnValue(class_2561.method_43470(translated));
    }
}
