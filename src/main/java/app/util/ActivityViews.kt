/*
 * Finds the activity's content frame by android.R.id.content and the root view above it, giving
 * null when the frame is absent.
 */
package app.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup

fun Activity.getContentView(): ViewGroup? = findViewById(android.R.id.content)

fun Activity.getActivityRootView(): View? = getContentView()?.rootView
