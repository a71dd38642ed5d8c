package app.modifier

import androidx.compose.ui.CombinedModifier
import androidx.compose.ui.modifier.ModifierLocalConsumer
import androidx.compose.ui.modifier.ModifierLocalReadScope
import java.lang.reflect.Field

class ModifierTag(val id: String, val index: Int?) : ModifierLocalConsumer {
    /**
     * A tag only marks its place in a modifier chain; it reads no modifier locals.
     */
    override fun onModifierLocalsUpdated(scope: ModifierLocalReadScope) = Unit

    companion object {
        /**
         * Reads the private "outer" field of CombinedModifier through reflection. The lookup runs
         * once, when the companion object is initialized, and throws if the field does not exist.
         */
        @Deprecated("")
        val outerField: Field = CombinedModifier::class.java.getDeclaredField("outer")
    }
}
