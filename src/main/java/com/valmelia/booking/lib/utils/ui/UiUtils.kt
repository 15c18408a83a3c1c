@file:JvmName("UiUtils")

package com.valmelia.booking.lib.utils.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.valmelia.booking.lib.ui.base.BaseActivity
import com.valmelia.booking.lib.ui.view.EchoToolbar

fun BaseActivity.setUpToolbar(echoToolbar: EchoToolbar, resourceId: Int) {
	setSupportActionBar(echoToolbar.toolbar)
	// Null clears the action bar's default title so only the EchoToolbar title shows.
	supportActionBar?.setTitle(null)
	supportActionBar?.setDisplayHomeAsUpEnabled(true)
	echoToolbar.setTitle(getString(resourceId))
}

fun EditText.placeCursorAtEnd() {
	setSelection(text.length)
}

fun View.setVisible(visible: Boolean) {
	// GONE, unlike INVISIBLE, frees the view's layout space.
	visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * True once the laid-out text was cut with an ellipsis, which a single-line or maxLines view puts
 * on its last line.
 */
fun isEllipsized(textView: TextView): Boolean {
	val layout = textView.layout ?: return false
	return layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
}
