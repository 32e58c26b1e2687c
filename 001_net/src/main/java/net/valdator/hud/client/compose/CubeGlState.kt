/*
 * Saves a broad slice of OpenGL state into reusable arrays and flags, then writes it back, so a
 * draw can run between capture and restore. capture reads bindings, blend, stencil, depth,
 * viewport, scissor, enable flags and pixel-store settings, and also changes a few of them: it
 * selects texture unit 0, unbinds the pixel unpack buffer and sets unpack parameters for tightly
 * packed uploads. restore reapplies the saved values and sends several through GlStateManager with
 * paired calls so that its cached state matches GL. Each instance holds one snapshot that every
 * capture overwrites, and restore is meant to follow a capture on the same GL context.
 */
package net.valdator.hud.client.compose

import com.mojang.blaze3d.platform.GlStateManager
import java.nio.ByteBuffer
import org.lwjgl.opengl.GL
import org.lwjgl.opengl.GL45.*

/**
 * Снимок состояния GL (capture) и его восстановление (restore)
 * вокруг отдельных compose-отрисовок.
 */
class CubeGlState {
    // glGetIntegerv fills an array, so each value sits in a one-element IntArray; viewport and
    // scissor take four slots (x, y, width, height) and polygonMode takes two.
    private val activeTexture = IntArray(1)
    private val program = IntArray(1)
    private val texture = IntArray(1)
    private val sampler = IntArray(1)
    private val arrayBuffer = IntArray(1)
    private val vertexArray = IntArray(1)
    private val polygonMode = IntArray(2)
    private val depthFunc = IntArray(1)
    private val viewport = IntArray(4)
    private val scissor = IntArray(4)
    private val blendSrcRgb = IntArray(1)
    private val blendDstRgb = IntArray(1)
    private val blendSrcAlpha = IntArray(1)
    private val blendDstAlpha = IntArray(1)
    private val blendEquationRgb = IntArray(1)
    private val blendEquationAlpha = IntArray(1)
    private val stencilFunc = IntArray(1)
    private val stencilRef = IntArray(1)
    private val stencilValueMask = IntArray(1)
    private val stencilWriteMask = IntArray(1)
    private val stencilFail = IntArray(1)
    private val stencilDepthFail = IntArray(1)
    private val stencilDepthPass = IntArray(1)
    private val pixelUnpackBuffer = IntArray(1)
    // Slot i holds the value of entry i in the pack and unpack property lists, which capture and
    // restore each declare in the same order.
    private val pack = Array(8) { IntArray(1) }
    private val unpack = Array(8) { IntArray(1) }
    // A direct buffer, as LWJGL needs for the buffer form of glGetBooleanv; it holds the red,
    // green, blue and alpha write flags as bytes, with 0 meaning false.
    private val colorMask = ByteBuffer.allocateDirect(4)

    // These enable flags start false and the arrays start at zero, so a restore with no earlier
    // capture writes those values.
    private var blend = false
    private var cull = false
    private var depth = false
    private var stencil = false
    private var scissorEnabled = false
    private var primitiveRestart = false
    private var framebufferSrgb = false
    private var depthMask = false

    // Reads are mixed with changes: the active unit is saved and then switched to GL_TEXTURE0, so
    // the 2D texture read next is unit 0's. Returns this, so an instance can be created and
    // captured in one expression.
    fun capture(): CubeGlState {
        glGetIntegerv(GL_ACTIVE_TEXTURE, activeTexture)
        glActiveTexture(GL_TEXTURE0)
        glGetIntegerv(GL_CURRENT_PROGRAM, program)
        glGetIntegerv(GL_TEXTURE_BINDING_2D, texture)
        // Sampler objects need GL 3.3 or ARB_sampler_objects; without them sampler keeps its old
        // content and restore skips the bind under the same test.
        if (GL.getCapabilities().OpenGL33 || GL.getCapabilities().GL_ARB_sampler_objects) {
            glGetIntegerv(GL_SAMPLER_BINDING, sampler)
        }
        glGetIntegerv(GL_ARRAY_BUFFER_BINDING, arrayBuffer)
        glGetIntegerv(GL_VERTEX_ARRAY_BINDING, vertexArray)
        glGetIntegerv(GL_POLYGON_MODE, polygonMode)
        glGetIntegerv(GL_DEPTH_FUNC, depthFunc)
        glGetIntegerv(GL_VIEWPORT, viewport)
        glGetIntegerv(GL_SCISSOR_BOX, scissor)
        glGetIntegerv(GL_BLEND_SRC_RGB, blendSrcRgb)
        glGetIntegerv(GL_BLEND_DST_RGB, blendDstRgb)
        glGetIntegerv(GL_BLEND_SRC_ALPHA, blendSrcAlpha)
        glGetIntegerv(GL_BLEND_DST_ALPHA, blendDstAlpha)
        glGetIntegerv(GL_BLEND_EQUATION_RGB, blendEquationRgb)
        glGetIntegerv(GL_BLEND_EQUATION_ALPHA, blendEquationAlpha)
        // clear resets the position so each capture writes the four flags to indices 0 to 3, which
        // restore reads by absolute index.
        colorMask.clear()
        glGetBooleanv(GL_COLOR_WRITEMASK, colorMask)
        colorMask.rewind()
        glGetIntegerv(GL_STENCIL_FUNC, stencilFunc)
        glGetIntegerv(GL_STENCIL_REF, stencilRef)
        glGetIntegerv(GL_STENCIL_VALUE_MASK, stencilValueMask)
        glGetIntegerv(GL_STENCIL_WRITEMASK, stencilWriteMask)
        glGetIntegerv(GL_STENCIL_FAIL, stencilFail)
        glGetIntegerv(GL_STENCIL_PASS_DEPTH_FAIL, stencilDepthFail)
        glGetIntegerv(GL_STENCIL_PASS_DEPTH_PASS, stencilDepthPass)
        blend = glIsEnabled(GL_BLEND)
        cull = glIsEnabled(GL_CULL_FACE)
        depth = glIsEnabled(GL_DEPTH_TEST)
        stencil = glIsEnabled(GL_STENCIL_TEST)
        scissorEnabled = glIsEnabled(GL_SCISSOR_TEST)
        primitiveRestart = glIsEnabled(GL_PRIMITIVE_RESTART)
        framebufferSrgb = glIsEnabled(GL_FRAMEBUFFER_SRGB)
        depthMask = glGetBoolean(GL_DEPTH_WRITEMASK)
        glGetIntegerv(GL_PIXEL_UNPACK_BUFFER_BINDING, pixelUnpackBuffer)
        // While a buffer is bound to GL_PIXEL_UNPACK_BUFFER, upload pointers are read as offsets
        // into it; unbinding makes uploads read client memory until restore binds the saved buffer
        // again.
        glBindBuffer(GL_PIXEL_UNPACK_BUFFER, 0)

        val packProps = intArrayOf(
            GL_PACK_SWAP_BYTES,
            GL_PACK_LSB_FIRST,
            GL_PACK_ROW_LENGTH,
            GL_PACK_SKIP_PIXELS,
            GL_PACK_SKIP_ROWS,
            GL_PACK_ALIGNMENT,
            GL_PACK_IMAGE_HEIGHT,
            GL_PACK_SKIP_IMAGES,
        )
        val unpackProps = intArrayOf(
            GL_UNPACK_SWAP_BYTES,
            GL_UNPACK_LSB_FIRST,
            GL_UNPACK_ROW_LENGTH,
            GL_UNPACK_SKIP_PIXELS,
            GL_UNPACK_SKIP_ROWS,
            GL_UNPACK_ALIGNMENT,
            GL_UNPACK_IMAGE_HEIGHT,
            GL_UNPACK_SKIP_IMAGES,
        )
        packProps.forEachIndexed { index, prop -> glGetIntegerv(prop, pack[index]) }
        unpackProps.forEachIndexed { index, prop -> glGetIntegerv(prop, unpack[index]) }
        // Tightly packed rows: alignment 1 lets a row of any byte width, such as a 3-pixel RGB row
        // of 9 bytes, follow the last without padding, and row length 0 makes the stride equal the
        // upload width.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1)
        glPixelStorei(GL_UNPACK_ROW_LENGTH, 0)
        glPixelStorei(GL_UNPACK_SKIP_PIXELS, 0)
        glPixelStorei(GL_UNPACK_SKIP_ROWS, 0)
        return this
    }

    // Writes back everything capture read, in its own order; values read only when sampler objects
    // exist are written only under the same test.
    fun restore() {
        glUseProgram(program[0])
        glBindTexture(GL_TEXTURE_2D, texture[0])
        if (GL.getCapabilities().OpenGL33 || GL.getCapabilities().GL_ARB_sampler_objects) {
            glBindSampler(0, sampler[0])
        }
        glActiveTexture(activeTexture[0])
        glBindVertexArray(vertexArray[0])
        glBindBuffer(GL_ARRAY_BUFFER, arrayBuffer[0])
        glBlendEquationSeparate(blendEquationRgb[0], blendEquationAlpha[0])
        glBlendFuncSeparate(blendSrcRgb[0], blendDstRgb[0], blendSrcAlpha[0], blendDstAlpha[0])
        // Each saved byte becomes a flag; a mask saved as 1,1,1,0 turns off only alpha writes.
        glColorMask(
            colorMask[0] != 0.toByte(),
            colorMask[1] != 0.toByte(),
            colorMask[2] != 0.toByte(),
            colorMask[3] != 0.toByte(),
        )
        force(blend, GlStateManager::_enableBlend, GlStateManager::_disableBlend)
        force(cull, GlStateManager::_enableCull, GlStateManager::_disableCull)
        force(depth, GlStateManager::_enableDepthTest, GlStateManager::_disableDepthTest)
        // Stencil test, framebuffer sRGB and primitive restart are set with plain glEnable or
        // glDisable and not through GlStateManager.
        if (stencil) glEnable(GL_STENCIL_TEST) else glDisable(GL_STENCIL_TEST)
        glStencilFunc(stencilFunc[0], stencilRef[0], stencilValueMask[0])
        glStencilMask(stencilWriteMask[0])
        glStencilOp(stencilFail[0], stencilDepthFail[0], stencilDepthPass[0])
        if (framebufferSrgb) glEnable(GL_FRAMEBUFFER_SRGB) else glDisable(GL_FRAMEBUFFER_SRGB)
        force(scissorEnabled, GlStateManager::_enableScissorTest, GlStateManager::_disableScissorTest)
        if (primitiveRestart) glEnable(GL_PRIMITIVE_RESTART) else glDisable(GL_PRIMITIVE_RESTART)
        // Only the first of the two saved polygon mode values is written, and it is applied to
        // both front and back faces.
        glPolygonMode(GL_FRONT_AND_BACK, polygonMode[0])
        // Сначала другое значение, затем сохранённое, чтобы кэш GlStateManager не пропустил вызов
        GlStateManager._depthFunc(if (depthFunc[0] == 515) 516 else 515)
        GlStateManager._depthFunc(depthFunc[0])
        GlStateManager._depthMask(!depthMask)
        GlStateManager._depthMask(depthMask)
        glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
        glScissor(scissor[0], scissor[1], scissor[2], scissor[3])

        val packProps = intArrayOf(
            GL_PACK_SWAP_BYTES,
            GL_PACK_LSB_FIRST,
            GL_PACK_ROW_LENGTH,
            GL_PACK_SKIP_PIXELS,
            GL_PACK_SKIP_ROWS,
            GL_PACK_ALIGNMENT,
            GL_PACK_IMAGE_HEIGHT,
            GL_PACK_SKIP_IMAGES,
        )
        val unpackProps = intArrayOf(
            GL_UNPACK_SWAP_BYTES,
            GL_UNPACK_LSB_FIRST,
            GL_UNPACK_ROW_LENGTH,
            GL_UNPACK_SKIP_PIXELS,
            GL_UNPACK_SKIP_ROWS,
            GL_UNPACK_ALIGNMENT,
            GL_UNPACK_IMAGE_HEIGHT,
            GL_UNPACK_SKIP_IMAGES,
        )
        // Pack values are restored, then the unpack buffer that capture unbound is bound again,
        // then the unpack values that capture changed are written back.
        packProps.forEachIndexed { index, prop -> glPixelStorei(prop, pack[index][0]) }
        glBindBuffer(GL_PIXEL_UNPACK_BUFFER, pixelUnpackBuffer[0])
        unpackProps.forEachIndexed { index, prop -> glPixelStorei(prop, unpack[index][0]) }

        // Binds texture 0 on units 0 to 7 through GlStateManager, and the last call leaves unit 0
        // active when restore returns.
        for (unit in 0..7) {
            GlStateManager._activeTexture(GL_TEXTURE0 + unit)
            GlStateManager._bindTexture(0)
        }
        GlStateManager._activeTexture(GL_TEXTURE0)
    }

    // Переключает флаг через оба состояния, чтобы кэш GlStateManager совпал с реальным состоянием GL
    private fun force(value: Boolean, enable: () -> Unit, disable: () -> Unit) {
        // Always ends in the saved state: true runs disable then enable, false runs enable then
        // disable, so the final call is never skipped as a repeat of the cached value.
        if (value) {
            disable()
            enable()
        } else {
            enable()
            disable()
        }
    }
}
