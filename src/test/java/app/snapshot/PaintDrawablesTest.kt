/*
 * Checks the drawing helpers: sampling a paint's colour, classifying shadows and effects,
 * measuring drawable bounds, turning a drawable into a span, recording shapes on
 * NodeRecordingCanvas, and colour and rect arithmetic. Each test builds real Paint, Drawable and
 * Path objects under Robolectric and compares the helpers' results with values worked out by hand.
 */
package app.snapshot

import android.graphics.BlendMode
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import app.ui.isTransparent
import app.ui.withAlpha
import app.util.toRect
import k2.BoundsResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan.Shadow.ShadowTheme

@RunWith(RobolectricTestRunner::class)
class PaintDrawablesTest {
    /**
     * Sets bounds only when given, so a drawable made without them keeps the empty default rect.
     */
    private fun color(color: Int, bounds: Rect? = null) = ColorDrawable(color).apply { bounds?.let { this.bounds = it } }

    @Test
    fun samplesThePaintedColourAndRestoresThePaint() {
        val paint = Paint().apply { color = Color.RED }
        assertEquals(Color.RED, paint.sampleColor())
        val effect = DashPathEffect(floatArrayOf(1f, 1f), 0f)
        paint.apply {
            colorFilter = PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN)
            pathEffect = effect
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }
        // The SRC_IN blue filter replaces the red, so the sample is the filtered colour; the path
        // effect, cap and style set before sampling must still be in place afterwards.
        assertEquals(Color.BLUE, paint.sampleColor())
        assertEquals(listOf(effect, Paint.Cap.ROUND, Paint.Style.STROKE), listOf(paint.pathEffect, paint.strokeCap, paint.style))

        // withColor swaps the colour only inside the block; the paint reads red again after it.
        paint.withColor(Color.GREEN) { assertEquals(Color.GREEN, it.color) }
        assertEquals(Color.RED, paint.color)
        assertTrue(paint.describe().startsWith("Paint(color: #FFFF0000, blendMode: "))
        assertEquals("Path(bounds: RectF(0.0, 0.0, 10.0, 5.0))", PathBounds.describe(Path().apply { addRect(0f, 0f, 10f, 5f, Path.Direction.CW) }))
    }

    @Test
    fun classifiesShadowsAndEffects() {
        fun shadow(radius: Float, color: Int) = Paint().apply { setShadowLayer(radius, 0f, 0f, color) }.shadowTheme()
        // A wide white shadow is light and a wide red one dark; a radius of 1 or a white with
        // alpha 20 gives no theme at all.
        assertEquals(ShadowTheme.LIGHT, shadow(20f, Color.WHITE))
        assertEquals(ShadowTheme.DARK, shadow(20f, Color.RED))
        assertNull(shadow(1f, Color.WHITE))
        assertNull(shadow(20f, Color.argb(20, 255, 255, 255)))

        assertFalse(Paint().hasEffects())
        // SRC_IN blending alone does not count as an effect, while MULTIPLY or a gradient shader
        // does.
        assertFalse(Paint().apply { blendMode = BlendMode.SRC_IN }.hasEffects())
        assertTrue(Paint().apply { blendMode = BlendMode.MULTIPLY }.hasEffects())
        assertTrue(Paint().apply { shader = LinearGradient(0f, 0f, 1f, 1f, 0, -1, Shader.TileMode.CLAMP) }.hasEffects())
    }

    @Test
    fun boundsDrawablesAndMakesTheirSpans() {
        assertEquals(Rect(1, 2, 3, 4), DrawableBounds.computeBounds(color(Color.RED, Rect(1, 2, 3, 4))))
        val layers = LayerDrawable(arrayOf<Drawable>(color(Color.RED, Rect(0, 0, 5, 5)), color(Color.BLUE, Rect(0, 0, 50, 50)))).apply {
            // Marking layer 1 as the mask leaves it out of the bounds, so only the first layer's 5
            // by 5 rect counts.
            setId(1, android.R.id.mask)
        }
        assertEquals(Rect(0, 0, 5, 5), DrawableBounds.computeBounds(layers))
        // An inset of 1 on every side shrinks the bounds of 0 to 10 to 1 to 9.
        assertEquals(Rect(1, 1, 9, 9), DrawableBounds.computeBounds(InsetDrawable(color(Color.RED), 1).apply { setBounds(0, 0, 10, 10) }))

        assertTrue(DrawableBounds.isStatic(ColorDrawable()))
        assertFalse(DrawableBounds.isStatic(AnimatedVectorDrawable()))

        val span = DrawableBounds.createDefaultNode(color(Color.RED, Rect(0, 0, 4, 4)))!!
        assertEquals(BoundsResult(Color.RED), span.colors)
        assertEquals(Rect(0, 0, 4, 4), span.bounds)
        // An opaque colour gives a bold span and half alpha does not; a transparent colour or
        // empty bounds give no span at all.
        assertTrue(span.isBold)
        assertFalse(DrawableBounds.createDefaultNode(color(Color.argb(128, 255, 0, 0), Rect(0, 0, 4, 4)))!!.isBold)
        assertNull(DrawableBounds.createDefaultNode(color(Color.TRANSPARENT, Rect(0, 0, 4, 4))))
        assertNull(DrawableBounds.createDefaultNode(color(Color.RED)))
    }

    @Test
    fun recordsShapesThroughTheMatrixAndClip() {
        val canvas = NodeRecordingCanvas()
        val count = canvas.save()
        canvas.scale(2f, 2f)
        canvas.clipRect(0, 0, 10, 3)
        canvas.drawRect(0f, 0f, 10f, 10f, Paint().apply { color = Color.RED })
        canvas.restoreToCount(count)
        canvas.drawCircle(5f, 5f, 5f, Paint().apply { color = Color.BLUE })
        // The scale doubles the 10 by 3 clip to 20 by 6, and the 10 by 10 rect, scaled to 20 by
        // 20, is cut to that clip; restoreToCount undoes both, so the circle at 5,5 with radius 5
        // keeps its unscaled 0 to 10 bounds.
        val (clipped, circle) = canvas.nodes()
        assertEquals(Rect(0, 0, 20, 6), clipped.bounds)
        assertEquals(Rect(0, 0, 20, 6), clipped.clipBounds)
        assertEquals(Rect(0, 0, 10, 10), circle.bounds)
        assertEquals(BoundsResult(Color.BLUE), circle.colors)
    }

    @Test
    fun colourAndRectHelpers() {
        // 255 times 0.5 is 127.5, and the result 0x7F shows that the half is dropped.
        assertEquals(0x7FFF0000, withAlpha(Color.RED, 0.5f))
        assertTrue(isTransparent(0x00FFFFFF))
        assertTrue(RectUtils.containsRect(RectF(0f, 0f, 10f, 10f), RectF(2f, 2f, 5f, 5f)))
        assertFalse(RectUtils.containsRect(RectF(2f, 2f, 5f, 5f), RectF(0f, 0f, 10f, 10f)))
        assertEquals(Rect(5, 2, 9, 3), Rect(3, 1, 6, 2).apply { scale(-1.5f, 1.5f) })
        // Each edge moves twice as far from 8,8: 6 becomes 8 + 2 × (6 − 8) = 4 and 12 becomes 16.
        assertEquals(Rect(4, 4, 16, 16), Rect(6, 6, 12, 12).apply { scaleAround(2f, 2f, 8, 8) })
        // Each edge rounds to the nearest integer: 0.5 to 1, 1.6 to 2, 2.5 to 3 and 3.6 to 4.
        assertEquals(Rect(1, 2, 3, 4), Rect().apply { setRoundedFrom(RectF(0.5f, 1.6f, 2.5f, 3.6f)) })
        assertEquals(Rect(-2, 0, 3, 1), RectF(-1.7f, 0f, 2.5f, 1f).toRect())
    }
}
