// Stand-in for the TCG mod's ClientTexts (the texts its client screens show).
package es.stellarmc.cobbletcg.client;

import net.minecraft.class_2561;

/** The stand-in mod has no texts of its own: a text is its id, with the name=value pairs after it. */
public final class ClientTexts {
    private ClientTexts() {
    }

    public static class_2561 get(String id, Object... params) {
        StringBuilder text = new StringBuilder(id);
        for (int i = 0; i + 1 < params.length; i += 2) {
            text.append(' ').append(params[i]).append('=').append(params[i + 1]);
        }
        return class_2561.method_43470(text.toString());
    }
}
