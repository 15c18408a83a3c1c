// Stand-in for the kotlin-android-extensions view properties of layout v_map_pin (the Gradle-only plugin can't run here).
package kotlinx.android.synthetic.main.v_map_pin.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valmelia.booking.lib.R

val View.pin_layout: View get() = findViewById<View>(R.id.pin_layout)!!
val View.pin_top_text: TextView get() = findViewById<TextView>(R.id.pin_top_text)!!
val View.pin_bottom_text: TextView get() = findViewById<TextView>(R.id.pin_bottom_text)!!
val View.pin_bottom_layout: ImageView get() = findViewById<ImageView>(R.id.pin_bottom_layout)!!
val View.progress: View get() = findViewById<View>(R.id.progress)!!
val View.iv_favorite: View get() = findViewById<View>(R.id.iv_favorite)!!
val View.iv_not_available_sign: View get() = findViewById<View>(R.id.iv_not_available_sign)!!

/** TextView's setHorizontallyScrolling as a property (its getter exists from API 29 only). */
var TextView.isHorizontallyScrolling: Boolean
    get() = getHorizontallyScrolling()
    set(value) = setHorizontallyScrolling(value)
