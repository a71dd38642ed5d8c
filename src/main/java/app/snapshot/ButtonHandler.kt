/*
 * Maps Android Button views to the BUTTON node type, on top of TextViewTypeBase; getNodeType is
 * final, so subclasses keep BUTTON.
 */
package app.snapshot

import android.view.View
import android.widget.Button
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType

open class ButtonHandler : TextViewTypeBase() {

    private val targetClass: Class<*>? = Button::class.java

    override fun getViewClass(): Class<*>? = targetClass

    final override fun getNodeType(view: View): ViewNodeType {
        return ViewNodeType.BUTTON
    }

}
