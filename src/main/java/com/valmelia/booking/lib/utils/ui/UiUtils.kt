package com.valmelia.booking.lib.utils.ui

import android.view.View
import android.widget.EditText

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
