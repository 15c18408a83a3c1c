package com.valmelia.booking.lib.ui.view

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Button object
 * @param text - button text.
 * @param onClickCode - code identifying the clicked button
 * @param positive - whether the button is a positive one
 */
@Parcelize
data class ButtonItem @JvmOverloads constructor(val text: String, val onClickCode: Int, val positive: Boolean = true) : Parcelable
