package app.snapshot

import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import androidx.core.graphics.createBitmap
import androidx.core.graphics.get
import androidx.core.graphics.set
import app.util.forNameOrNull
import app.util.toHexColorString
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan.Shadow.ShadowTheme
import display.dp

/**
 * Shared 1x1 scratch surface; sampleColor mutates it, so concurrent calls would interfere.
 */
private val scratchBitmap = createBitmap(1, 1)

private val scratchCanvas = Canvas(scratchBitmap)

/**
 * Null on platforms without RuntimeShader, making the first check in sampleColor always false.
 */
private val runtimeShaderClass = "android.graphics.RuntimeShader".forNameOrNull()

/**
 * Shadows with a blur radius below this many pixels are not classified.
 */
val shadowRadiusThreshold = 5f.dp

/**
 * Returns the effective (filtered) color of this paint.
 * Returns 0 for paints with a runtime shader.
 * For unfiltered paints, returns [Paint.getColor] directly.
 * For filtered paints, renders the result onto a 1x1 offscreen bitmap
 * and reads back the pixel color.
 */
fun Paint.sampleColor(): Int {
    // Runtime shaders are not sampled; 0 is returned instead.
    if (runtimeShaderClass?.isInstance(shader) == true) return 0
    // Without shader or filters the drawn pixel equals the paint color, so no rendering is needed.
    if (shader == null && colorFilter == null && maskFilter == null) return color

    // Path effect, cap and style are saved because drawing below changes them on the caller's
    // paint.
    val savedPathEffect = pathEffect
    val savedStroke = strokeCap
    val savedStyle = style

    // A path effect could move the rectangle's edges away from the single pixel.
    pathEffect = null
    // draw a plain filled pixel, restored afterwards
    strokeCap = Paint.Cap.BUTT
    style = Paint.Style.FILL

    // Clears the pixel so the result reflects only this draw.
    scratchBitmap[0, 0] = 0
    // The paint draws at the origin, so the pixel holds what its shader and filters produce there.
    scratchCanvas.drawRect(0f, 0f, 1f, 1f, this)

    pathEffect = savedPathEffect
    strokeCap = savedStroke
    style = savedStyle

    // Reads ARGB of the single pixel; a mask filter may spread the rectangle beyond it.
    return scratchBitmap[0, 0]
}

/**
 * Temporarily sets the color of this [Paint] to [color], executes [block],
 * and restores the original color afterward.
 */
inline fun Paint.withColor(color: Int, block: (Paint) -> Unit) {
    val saved = this.color
    this.color = color
    // The color is not restored if block throws.
    block(this)
    this.color = saved
}

/**
 * Classifies a paint's shadow layer as light or dark based on luminance
 * and alpha. Returns null for non-shadow paints.
 */
fun Paint.shadowTheme(): ShadowTheme? {
    // Shadow layer getters need API 29.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
    val shadowColor = shadowLayerColor
    // The radius is in pixels, compared with the threshold already converted from dp.
    if (shadowLayerRadius < shadowRadiusThreshold) return null
    // A fully transparent shadow colour draws nothing, whatever the radius.
    if (shadowColor == Color.TRANSPARENT) return null

    val alpha = Color.alpha(shadowColor)
    // Alpha below 25 of 255 counts as no shadow.
    if (alpha < 25) return null // ignore nearly invisible shadows
    val red = Color.red(shadowColor)
    val green = Color.green(shadowColor)
    val blue = Color.blue(shadowColor)
    // Integer weighted brightness; pure white gives 255, pure red gives 299*255/1000 = 76.
    val luminance = (299 * red + 587 * green + 114 * blue) / 1000

    // Example: grey 128, 128, 128 gives luminance 128, which counts as LIGHT; 127 grey is DARK.
    return if (luminance >= 128) ShadowTheme.LIGHT else ShadowTheme.DARK
}

/**
 * Whether this paint has a non-source blend mode, a color filter, a mask filter,
 * a path effect or a shader.
 */
fun Paint.hasEffects(): Boolean =
    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // SRC, SRC_IN, SRC_OUT and SRC_OVER are treated as having no effect.
        blendMode != null
                && blendMode != BlendMode.SRC
                && blendMode != BlendMode.SRC_IN
                && blendMode != BlendMode.SRC_OUT
                && blendMode != BlendMode.SRC_OVER
    } else false)
            || colorFilter != null || maskFilter != null
            || pathEffect != null || shader != null

/**
 * Creates a formatted string description of the paint's visual properties.
 */
fun Paint.describe(): String {
    // blendMode is only readable on API 29 and later; it prints null otherwise.
    val bm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) blendMode else null

    // Only the filter's class name is printed, not its settings.
    val cf = colorFilter?.run { javaClass.simpleName }
    val mf = maskFilter?.run { javaClass.simpleName }
    val pe = pathEffect?.run { javaClass.simpleName }
    val sh = shader?.run { javaClass.simpleName }

    // Prints one line in a fixed field order; null fields print as "null".
    return buildString {
        append("Paint(")
        append("color: ").append(color.toHexColorString())
        append(", blendMode: ").append(bm)
        append(", colorFilter: ").append(cf)
        append(", maskFilter: ").append(mf)
        append(", pathEffect: ").append(pe)
        append(", shader: ").append(sh)
        append(", style: ").append(style)
        append(", strokeWidth: ").append(strokeWidth)
        append(", textSize: ").append(textSize)
        append(", textScaleX: ").append(textScaleX)
        append(')')
    }
}
