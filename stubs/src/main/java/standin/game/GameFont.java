// Stand-in game client part: the font the game's TextRenderer (class_327) and DrawContext (class_332) use.
package standin.game;

import java.io.File;
import org.jetbrains.skia.Font;
import org.jetbrains.skia.FontMetrics;
import org.jetbrains.skia.FontMgr;
import org.jetbrains.skia.Typeface;

/** DejaVu Sans when the machine has it, else Skia's default typeface, sized so a line fits 9 scaled pixels. */
public final class GameFont {
    public static final int LINE_HEIGHT = 9;
    private static final String PATH = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private static Font font;
    private static float baseline;

    private GameFont() {
    }

    public static synchronized Font font() {
        if (font == null) {
            Typeface face = new File(PATH).isFile() ? FontMgr.Companion.getDefault().makeFromFile(PATH, 0) : null;
            Font probe = face != null ? new Font(face, 10f) : new Font().makeWithSize(10f);
            FontMetrics m = probe.getMetrics();
            float size = 10f * LINE_HEIGHT / (m.getDescent() - m.getAscent());
            font = probe.makeWithSize(size);
            baseline = -font.getMetrics().getAscent();
        }
        return font;
    }

    /** Distance from the top of a line to the baseline. */
    public static float baseline() {
        font();
        return baseline;
    }

    public static float width(String text) {
        return font().measureTextWidth(text);
    }
}
