/*
 * Turns an icon name and a color into a cached 48-pixel Compose bitmap. On a cache miss, bitmap
 * has svg build SVG markup, which raster then draws with Skia. svg prefers a bundled pixelarticons
 * file, with its currentColor replaced by the color. Otherwise it wraps inline path data from
 * pixelPaths, then paths, then the circle shape. The cache is a concurrent map that never evicts,
 * so each name and color pair is rendered once and kept for the life of the process.
 */
package net.valdator.hud.client.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.skia.Data
import org.jetbrains.skia.Surface
import org.jetbrains.skia.svg.SVGDOM

object CubeIcons {
    /**
     * Keyed by icon name plus the color's packed value; entries are never removed, so the map
     * grows with each distinct name and color pair requested.
     */
    private val cache = ConcurrentHashMap<String, ImageBitmap>()

    fun bitmap(name: String, color: Color): ImageBitmap {
        // color.value is the packed ULong of the whole color, alpha and color space included,
        // printed in decimal, so two colors differing only in alpha give two keys and two bitmaps.
        val key = "$name:${color.value.toString()}"
        // computeIfAbsent runs the lambda at most once per key, so concurrent callers asking for
        // the same icon share one rendering; if svg or raster throws, nothing is stored and the
        // exception reaches the caller.
        return cache.computeIfAbsent(key) { raster(svg(name, color)) }
    }

    private fun raster(svg: String): ImageBitmap {
        // N32 premultiplied is Skia's native 32-bit pixel format, and 48 by 48 is twice the
        // 24-unit size declared by the inline markup.
        val surface = Surface.makeRasterN32Premul(48, 48)
        // Clearing to 0 makes every pixel fully transparent, so whatever the icon leaves unpainted
        // stays see-through.
        surface.canvas.clear(0)
        // Doubling the canvas maps the 24 by 24 viewBox onto the 48-pixel surface; for example, a
        // rect from x=2 to x=4 in SVG units covers pixels 4 to 8.
        surface.canvas.scale(2f, 2f)
        // The markup is parsed from its UTF-8 bytes on every call; the cache in bitmap limits this
        // to once per key.
        SVGDOM(Data.makeFromBytes(svg.encodeToByteArray())).render(surface.canvas)
        return surface.makeImageSnapshot().toComposeImageBitmap()
    }

    private fun svg(name: String, color: Color): String {
        // toArgb packs the color as 0xAARRGGBB and the mask drops alpha, so Accent 0xFF3C7ED1
        // gives "#3C7ED1" and AccentSoft 0xCC285B96 gives "#285B96", drawn fully opaque.
        val hex = "#%06X".format(color.toArgb() and 0xFFFFFF)
        // A bundled SVG resource wins; otherwise fall back to the inline paths.
        val resourceName = resourceAliases[name] ?: name
        // The alias changes only the file name, so "x" loads close.svg and unaliased names are
        // used as they are; the leading slash resolves from the classpath root, and a missing file
        // yields null.
        val resource = CubeIcons::class.java.getResourceAsStream("/assets/cubenethud/icons/pixelarticons/$resourceName.svg")
        if (resource != null) {
            // use closes the stream even when reading fails; the return exits svg with the file
            // text and every currentColor replaced, so both inline maps are skipped whenever a
            // file exists.
            resource.use { return it.readBytes().decodeToString().replace("currentColor", hex) }
        }
        // The lookup uses the original name, not the alias: "terminal" exists in both maps and
        // takes the pixelPaths form, while an unknown name falls to the circle; getValue cannot
        // throw because paths defines "circle".
        val path = pixelPaths[name] ?: paths[name] ?: paths.getValue("circle")
        // The paths carry no fill of their own, so they inherit this root fill and take the
        // requested color.
        return "<svg xmlns='http://www.w3.org/2000/svg' width='24' height='24' viewBox='0 0 24 24' fill='$hex'>$path</svg>"
    }

    /**
     * Maps a short icon name to its bundled file name where the two differ.
     */
    private val resourceAliases = mapOf(
        "map" to "map-pin", "edit" to "magic-edit", "x" to "close", "chevron" to "chevron-right", "settings" to "settings-cog",
    )

    /**
     * Blocky icons drawn only with horizontal and vertical segments at integer coordinates in the
     * 24-unit box, so at 2x scale every edge lands on a pixel boundary.
     */
    private val pixelPaths = mapOf(
        "home" to "<path d='M4 20h16v2H4zm16-10h2v10h-2zM2 10h2v10H2zm2-2h2v2H4zm2-2h2v2H6zm2-2h2v2H8zm2-2h4v2h-4zm4 2h2v2h-2zm2 2h2v2h-2zm2 2h2v2h-2zM8 14h2v6H8zm2-2h4v2h-4zm4 2h2v6h-2z'/>",
        "map" to "<path d='M4 20h2v2H2V6h2v14Zm12 0h2v2h-4v-2h-2v-2h2V8h-2V6h4v14Zm-8 0H6v-2h2v2Zm12 0h-2v-2h2v2ZM10 4h2v2h-2v10h2v2H8V4H6V2h4v2Zm12 14h-2V4h-2V2h4v16ZM6 6H4V4h2v2Zm12 0h-2V4h2v2Z'/>",
        "sparkles" to "<path d='M11 1h2v4h-2zm0 22h2v-4h-2zM9 5h2v4H9zm0 14h2v-4H9zm4-14h2v4h-2zm0 14h2v-4h-2zM5 9h4v2H5zm14 0h-4v2h4zM1 11h4v2H1zm22 0h-4v2h4zM5 13h4v2H5zm14 0h-4v2h4z'/>",
        "users" to "<path d='M5 2h6v2H5zm10 0h4v2h-4zM5 10h6v2H5zm10 0h4v2h-4zm4-6h2v6h-2zm-8 0h2v6h-2zM3 4h2v6H3zM0 18h2v4H0zm14 0h2v4h-2zm8 0h2v4h-2zM4 14h8v2H4zm12 0h4v2h-4zM2 16h2v2H2zm10 0h2v2h-2zm8 0h2v2h-2z'/>",
        "trophy" to "<path d='M16 17H13V19H15V21H9V19H11V17H8V15H16V17ZM18 5H22V11H20V7H18V11H20V13H18V15H16V5H8V15H6V13H4V11H6V7H4V11H2V5H6V3H18V5Z'/>",
        "package" to "<path d='M10 20h4v2h-4zm0-16h4V2h-4zm0 6h4v2h-4zm4 8h4v2h-4zm0-12h4V4h-4zm0 2h4v2h-4zm4 8h4v2h-4zm0-8h4V6h-4zM6 18h4v2H6zM6 6h4V4H6zm0 2h4v2H6zm-4 8h4v2H2zm0-8h4V6H2z'/><path d='M2 6h2v12H2zm18 0h2v12h-2zm-8 6h2v8h-2zm-2-6h4v2h-4z'/>",
        "settings" to "<path d='M4 20h3v-2h4v4h2v-4h4v2h-2v4H9v-4H7v2H2v-5h2v3Zm18 2h-5v-2h3v-3h2v5ZM6 11H2v2h4v4H4v-2H0V9h4V7h2v4Zm14-2h4v6h-4v2h-2v-4h4v-2h-4V7h2v2Zm-6 7h-4v-2h4v2Zm-4-2H8v-4h2v4Zm6 0h-2v-4h2v4Zm-2-4h-4V8h4v2Z'/>",
        "wallet" to "<path d='M3 5h18v2H3zM1 7h2v10H1zm2 10h18v2H3zM21 7h2v10h-2zM11 9h2v2h-2zm-2 2h2v2H9zm2 2h2v2h-2zm2-2h2v2h-2zm4 0h2v2h-2zM5 11h2v2H5z'/>",
        "zap" to "<path d='M11 1h2v4h-2zm0 22h2v-4h-2zM9 5h2v4H9zm0 14h2v-4H9zm4-14h2v4h-2zm0 14h2v-4h-2zM5 9h4v2H5zm14 0h-4v2h4zM1 11h4v2H1zm22 0h-4v2h4zM5 13h4v2H5zm14 0h-4v2h4z'/>",
        "swords" to "<path d='M11 2h2v2h-2zM9 4h2v12H9zm4 0h2v12h-2zM7 16h10v2H7zm4 2h2v4h-2z'/>",
        "edit" to "<path d='M4 16H6V18H8V20H10V22H2V14H4V16ZM12 20H10V18H12V20ZM14 18H12V16H14V18ZM10 16H8V14H10V16ZM16 16H14V14H16V16ZM6 14H4V12H6V14ZM12 14H10V12H12V14ZM18 14H16V12H18V14ZM8 12H6V10H8V12ZM14 12H12V10H14V12ZM20 12H18V10H20V12ZM10 10H8V8H10V10ZM18 10H16V8H18V10ZM22 10H20V8H22V10ZM12 8H10V6H12V8ZM16 8H14V6H16V8ZM20 8H18V6H20V8ZM14 6H12V4H14V6ZM18 6H16V4H18V6ZM16 4H14V2H16V4Z'/>",
        "x" to "<path d='M7 19H5V17H7V19ZM19 19H17V17H19V19ZM9 15V17H7V15H9ZM17 17H15V15H17V17ZM11 15H9V13H11V15ZM15 15H13V13H15V15ZM13 13H11V11H13V13ZM11 11H9V9H11V9ZM15 11H13V9H15V11ZM9 9H7V7H9V9ZM17 9H15V7H17V9ZM7 7H5V5H7V7ZM19 7H17V5H19V7Z'/>",
        "chevron" to "<path d='M16 13v-2h-2v2h2Zm-2-2V9h-2v2h2Zm0 4v-2h-2v2Zm-2-6V7h-2v2Zm0 8v-2H8v2ZM10 7V5H8v2h2Zm0 12v-2H8v2Z'/>",
        "telegram" to "<path d='M19 23H5V21H19V23ZM5 21H3V19H5V21ZM21 21H19V19H21V21ZM3 19H1V5H3V19ZM17 19H15V17H11V15H15V7H12V5H17V19ZM23 19H21V5H23V19ZM13 11V13H11V15H9V17H7V13H9V11H13ZM7 13H4V11H7V13ZM9 11H7V9h2v2Zm3-2H9V7h3v2ZM5 5H3V3h2v2Zm16 0h-2V3h2v2ZM19 3H5V1h14v2Z'/>",
        "discord" to "<path d='M9 21H5v-2h4v2Zm10 0h-4v-2h4v2ZM5 19H3v-2h2v2Zm12-2h-2v2h-2v-2h-2v2H9v-2H7v-2h10v2Zm4 2h-2v-2h2v2ZM3 17H1V7h2v10Zm20 0h-2V7h2v10Zm-12-4H8v-3h3v3Zm5 0h-3v-3h3v3ZM5 7H3V5h2v2Zm10 0H9V5h6v2Zm6 0h-2V5h2v2ZM9 5H5V3h4v2Zm10 0h-4V3h4v2Z'/>",
        "globe" to "<path d='M6 2h12v2H6zm0 18h12v2H6zM4 4h2v2H4zm5 0h2v2H9zm0 14h2v2H9zm4 0h2v2h-2zM7 6h2v12H7zm8 0h2v12h-2zm-2-2h2v2h-2zm7 0h-2v2h2zM2 6h2v12H2zm20 0h-2v12h2zM4 18h2v2H4zm16 0h-2v2h2zM3 11h18v2H3z'/>",
        "heart" to "<path d='M13 22h-2v-2h2v2Zm-2-2H9v-2h2v2Zm4 0h-2v-2h2v2Zm-6-2H7v-2h2v2Zm8 0h-2v-2h2v2ZM7 16H5v-2h2v2Zm12 0h-2v-2h2v2ZM5 14H3v-2h2v2Zm16 0h-2v-2h2v2ZM3 12H1V6h2v6Zm20 0h-2V6h2v6ZM13 8h-2V6h2v2ZM5 6H3V4h2v2Zm6 0H9V4h2v2Zm4 0h-2V4h2v2Zm6 0h-2V4h2v2ZM9 4H5V2h4v2Zm10 0h-4V2h4v2Z'/>",
        "terminal" to "<path d='M4 2h16v2H4zm0 18h16v2H4zM2 4h2v16H2zm18 0h2v16h-2zM6 16h2v2H6zm2-2h2v2H8zm-2-2h2v2H6z'/>",
        "help" to "<path d='M4 2h16v2H4zm0 18h16v2H4zM2 4h2v16H2zm18 0h2v16h-2zm-9 5h2V7h-2zm0 8h2v-6h-2z'/>",
        "message" to "<path d='M20 2H4v2h16zm0 14H6v2h14zm2-12h-2v12h2zM4 4H2v18h2zm2 14H4v2h2z'/>",
        "refresh" to "<path d='M7 2h10v2H7zm10 2h2v2h-2zM5 4H3v2h2zm14 2h2v4h2V6h-2V4h-2zM3 6H1v6h2zm16 6h4v6h-2v-2h-2zm-2 8H7v-2h10zM5 20h2v-2H5zm14-2h2v-6h-2zM3 18h2v-4H3z'/>",
    )

    /**
     * Smooth outline shapes, consulted only for names absent from pixelPaths; the "circle" entry
     * is also the last fallback for unknown names.
     */
    private val paths = mapOf(
        "home" to "<path d='m3 9 9-7 9 7v11a2 2 0 0 1-2 2H5a2 2 0 0 1-2-2z'/><path d='M9 22V12h6v10'/>",
        "map" to "<path d='M3 6l6-3 6 3 6-3v15l-6 3-6-3-6 3z'/><path d='M9 3v15M15 6v15'/>",
        "sparkles" to "<path d='m12 3-1.9 5.8a2 2 0 0 1-1.3 1.3L3 12l5.8 1.9a2 2 0 0 1 1.3 1.3L12 21l1.9-5.8a2 2 0 0 1 1.3-1.3L21 12l-5.8-1.9a2 2 0 0 1-1.3-1.3z'/><path d='M5 3v4M19 17v4'/>",
        "users" to "<path d='M16 21v-2a4 4 0 0 0-4-4H6a4 4 0 0 0-4 4v2'/><circle cx='9' cy='7' r='4'/><path d='M22 21v-2a4 4 0 0 0-3-3.87M16 3.13a4 4 0 0 1 0 7.75'/>",
        "trophy" to "<path d='M8 21h8M12 17v4M7 4h10v7a5 5 0 0 1-10 0z'/><path d='M5 4H3v3a4 4 0 0 0 4 4M19 4h2v3a4 4 0 0 1-4 4'/>",
        "package" to "<path d='m7.5 4.3 9 5.2M3 6.8l9 5.2 9-5.2M12 22V12'/><path d='M3 6.8v10.4L12 22l9-4.8V6.8L12 2z'/>",
        "settings" to "<path d='M12.22 2h-.44a2 2 0 0 0-2 2v.18a2 2 0 0 1-1 1.73l-.43.25a2 2 0 0 1-2 0l-.15-.08a2 2 0 0 0-2.73.73l-.22.38a2 2 0 0 0 .73 2.73l.15.1a2 2 0 0 1 1 1.72v.51a2 2 0 0 1-1 1.74l-.15.09a2 2 0 0 0-.73 2.73l.22.38a2 2 0 0 0 2.73.73l.15-.08a2 2 0 0 1 2 0l.43.25a2 2 0 0 1 1 1.73V20a2 2 0 0 0 2 2h.44a2 2 0 0 0 2-2v-.18a2 2 0 0 1 1-1.73l.43-.25a2 2 0 0 1 2 0l.15.08a2 2 0 0 0 2.73-.73l.22-.38a2 2 0 0 0-.73-2.73l-.15-.09a2 2 0 0 1-1-1.74v-.51a2 2 0 0 1 1-1.72l.15-.1a2 2 0 0 0 .73-2.73l-.22-.38a2 2 0 0 0-2.73-.73l-.15.08a2 2 0 0 1-2 0l-.43-.25a2 2 0 0 1-1-1.73V4a2 2 0 0 0-2-2'/><circle cx='12' cy='12' r='3'/>",
        "wallet" to "<path d='M20 7V6a2 2 0 0 0-2-2H5a3 3 0 0 0 0 6h15v8a2 2 0 0 1-2 2H5a3 3 0 0 1-3-3V7'/><path d='M16 14h.01'/>",
        "zap" to "<path d='m13 2-9 12h8l-1 8 9-12h-8z'/>",
        "swords" to "<path d='m14.5 17.5-11-11 3-3 11 11M13 19l6-6M16 16l3 3M19 21l2-2'/><path d='m14.5 6.5 3-3 3 3-3 3'/>",
        "edit" to "<path d='M12 20h9'/><path d='M16.5 3.5a2.1 2.1 0 0 1 3 3L7 19l-4 1 1-4z'/>",
        "x" to "<path d='M18 6 6 18M6 6l12 12'/>",
        "chevron" to "<path d='m9 18 6-6-6-6'/>",
        "telegram" to "<path d='m22 3-7.2 18-4.1-7.2L3 10z'/><path d='m10.7 13.8 3.1 2.8L17.3 8'/>",
        "discord" to "<rect width='18' height='12' x='3' y='6' rx='3'/><path d='M8 12h.01M16 12h.01M7 18l2-2M17 18l-2-2'/>",
        "globe" to "<circle cx='12' cy='12' r='9'/><path d='M3 12h18M12 3a14 14 0 0 1 0 18M12 3a14 14 0 0 0 0 18'/>",
        "heart" to "<path d='M20.8 4.6a5.5 5.5 0 0 0-7.8 0L12 5.7l-1.1-1.1a5.5 5.5 0 0 0-7.8 7.8L12 21l8.9-8.6a5.5 5.5 0 0 0-.1-7.8z'/>",
        "terminal" to "<path d='m4 17 6-6-6-6'/><path d='M12 19h8'/>",
        "help" to "<circle cx='12' cy='12' r='9'/><path d='M9.1 9a3 3 0 1 1 5.6 1.5c-.8 1.5-2.7 1.7-2.7 3.5'/><path d='M12 17h.01'/>",
        "circle" to "<circle cx='12' cy='12' r='9'/>",
    )
}
