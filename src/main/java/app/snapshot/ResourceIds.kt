package app.snapshot

/**
 * View tag ids of the library's own resources.
 */
object ResourceIds {
    val firstResId = R.id.view_marked_tag
    val secondResId = R.id.view_laid_out_tag
}
