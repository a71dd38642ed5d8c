package app.snapshot

import android.content.Context
import android.content.res.Configuration
import app.semantics.FrameLayer.Orientation

object OrientationResolver {
    /**
     * Anything other than landscape, including undefined, is reported as portrait.
     */
    fun resolve(context: Context): Orientation =
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Orientation.LANDSCAPE
        } else {
            Orientation.PORTRAIT
        }
}
