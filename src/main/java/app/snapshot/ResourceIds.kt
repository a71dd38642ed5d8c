package app.snapshot

/**
 * View tag ids of the library's own resources.
 */
object ResourceIds {
    /**
     * These are resource ids, which keep these tags apart from other tags set on the same view.
     */
    val markedTagId = R.id.view_marked_tag
    val laidOutTagId = R.id.view_laid_out_tag
}
