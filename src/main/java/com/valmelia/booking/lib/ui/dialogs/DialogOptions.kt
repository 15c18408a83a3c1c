/*
 * Holds the settings for a dialog, including text, button visibility, an optional BookingException
 * and extra buttons. Setters return the same instance so that calls can be chained after create().
 * The companion Parceler writes and reads the fields in a fixed order so that the options can
 * cross a Parcel.
 */
package com.valmelia.booking.lib.ui.dialogs

import android.os.Parcel
import android.os.Parcelable
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.ui.view.ButtonItem
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class DialogOptions : Parcelable {

    var title: String? = null
        private set
    var message: String? = null
        private set
    var callButtonVisible: Boolean = false
        private set
    /**
     * By default the close button is shown and the call button is hidden.
     */
    var closeButtonVisible = true
        private set
    var exception: BookingException? = null
        private set
    /**
     * addButton appends to this list, so buttons keep the order in which they were added and
     * duplicates are kept.
     */
    var buttons = ArrayList<ButtonItem>()
        private set

    fun setTitle(title: String): DialogOptions {
        this.title = title
        return this
    }

    fun setMessage(message: String): DialogOptions {
        this.message = message
        return this
    }

    /**
     * This duplicates the callButtonVisible getter under an is-prefixed name.
     */
    fun isCallButtonVisible(): Boolean = callButtonVisible

    fun setCallButtonVisible(callButtonVisible: Boolean): DialogOptions {
        this.callButtonVisible = callButtonVisible
        return this
    }

    fun addButton(button: ButtonItem): DialogOptions {
        buttons.add(button)
        return this
    }

    fun setCloseButtonVisible(closeButtonVisible: Boolean): DialogOptions {
        this.closeButtonVisible = closeButtonVisible
        return this
    }

    fun setException(exception: BookingException): DialogOptions {
        this.exception = exception
        return this
    }

    companion object : Parceler<DialogOptions> {
        @JvmStatic
        fun create() = DialogOptions()

        /**
         * The write order must match the read order in create(parcel); changing one without the
         * other would give each field another field's value.
         */
        override fun DialogOptions.write(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(message)
            // Booleans are written as 1 or 0 and read back as any non-zero value meaning true.
            parcel.writeInt(if (callButtonVisible) 1 else 0)
            parcel.writeInt(if (closeButtonVisible) 1 else 0)
            parcel.writeSerializable(exception)
            parcel.writeList(buttons)
        }

        /**
         * The fields are set directly, bypassing the non-null setters, so null title, message and
         * exception are restored as null.
         */
        override fun create(parcel: Parcel): DialogOptions = DialogOptions().apply {
            title = parcel.readString()
            message = parcel.readString()
            callButtonVisible = parcel.readInt() != 0
            closeButtonVisible = parcel.readInt() != 0
            // The exception is read with Java serialization and cast back to BookingException; a
            // null written value reads back as null.
            exception = parcel.readSerializable() as BookingException?
            parcel.readList(buttons, ButtonItem::class.java.classLoader)
        }
    }
}
