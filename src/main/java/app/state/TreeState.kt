package app.state

/**
 * What the last capture knows of the tree: how many views it skipped as not yet laid out.
 */
data class TreeState(val skippedViews: Int)
