/*
 * Draws a map pin that switches among a loading, bookable, favorite and not-available look. All
 * three constructors inflate the same layout into this view, set the normal pin background and
 * disable horizontal scrolling on the bottom text. The state methods only toggle child visibility
 * and swap pin drawables. Text set through setTopText and setBottomText is kept across state
 * changes but shows only in the bookable state.
 */
package com.valmelia.booking.lib.ui.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.valmelia.booking.lib.R
import kotlinx.android.synthetic.main.v_map_pin.view.*

/**
 * Map pin marker.
 */

class MapPin : ConstraintLayout {
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.v_map_pin, this)
        pin_layout.background = ContextCompat.getDrawable(context, R.drawable.map_pin)
        // Turning horizontal scrolling off lets the bottom text wrap onto more lines instead of
        // staying on one scrolling line.
        pin_bottom_text.isHorizontallyScrolling = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.v_map_pin, this)
        pin_layout.background = ContextCompat.getDrawable(context, R.drawable.map_pin)
        pin_bottom_text.isHorizontallyScrolling = false
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.v_map_pin, this)
        pin_layout.background = ContextCompat.getDrawable(context, R.drawable.map_pin)
        pin_bottom_text.isHorizontallyScrolling = false
    }

    fun setBookingAvailable() {
        setAvailable(false)
    }

    fun setFavoriteAvailable() {
        setAvailable(true)
    }

    // Both available states share this method. It restores the normal drawables that
    // setBookingNotAvailable may have replaced. With favorite true only the favorite icon shows;
    // with false both texts show instead.
    private fun setAvailable(favorite: Boolean) {
        progress.visibility = View.GONE
        pin_layout.background = ContextCompat.getDrawable(context, R.drawable.map_pin)
        pin_bottom_layout.setImageResource(R.drawable.map_pin_bottom)
        if (favorite) {
            iv_favorite.visibility = View.VISIBLE
            pin_top_text.visibility = View.GONE
            pin_bottom_text.visibility = View.GONE
        } else {
            iv_favorite.visibility = View.GONE
            pin_top_text.visibility = View.VISIBLE
            pin_bottom_text.visibility = View.VISIBLE
        }
        iv_not_available_sign.visibility = View.GONE
    }

    // The error drawables stay in place until setBookingAvailable or setFavoriteAvailable restores
    // the normal ones.
    fun setBookingNotAvailable() {
        progress.visibility = View.GONE
        pin_layout.background = ContextCompat.getDrawable(context, R.drawable.map_pin_error)
        pin_bottom_layout.setImageResource(R.drawable.map_pin_bottom_error)
        pin_top_text.visibility = View.GONE
        pin_bottom_text.visibility = View.GONE
        iv_not_available_sign.visibility = View.VISIBLE
        iv_favorite.visibility = View.GONE
    }

    // The current drawables are kept, and the spinner is the only child left visible.
    fun showProgress() {
        progress.visibility = View.VISIBLE
        pin_top_text.visibility = View.GONE
        pin_bottom_text.visibility = View.GONE
        iv_not_available_sign.visibility = View.GONE
        iv_favorite.visibility = View.GONE
    }

    fun setTopText(time: String) {
        pin_top_text.text = time
    }

    // Texts and icons stay hidden after this, so call a state setter to show them again.
    fun hideProgress() {
        progress.visibility = View.GONE
    }

    fun setBottomText(string: String) {
        pin_bottom_text.text = string
    }
}
