/*
 * Opens a MenuGuideScreen via method_1507 unless field_1755 already holds one, and JvmStatic
 * allows static calls.
 */
package net.valdator.hud.client.plus

import kotlin.jvm.JvmStatic

import net.minecraft.class_310

object PlusPreview {
    @JvmStatic
    fun openMenu() {
        val client = class_310.method_1551()
        if (client.field_1755 !is MenuGuideScreen) {
            client.method_1507(MenuGuideScreen())
        }
    }
}
