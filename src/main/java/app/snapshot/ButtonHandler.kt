package app.snapshot

import android.view.View
import android.widget.Button
import app.model.ViewTree.Snapshot.Frame.ViewNode.Element.ViewNodeType

open class ButtonHandler : TextViewTypeBase() {

    private val targetClass: Class<*>? = Button::class.java

    override fun viewClass(): Class<*>? = targetClass

    /**
     * Final so subclasses keep the BUTTON type while still reusing the text handling.
     */
    final override fun nodeType(view: View): ViewNodeType {
        return ViewNodeType.BUTTON
    }

}
