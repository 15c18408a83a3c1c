// Stand-in for the kotlin-android-extensions view properties of layout a_home_airport_start (the Gradle-only plugin can't run here).
package kotlinx.android.synthetic.main.a_home_airport_start

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.EditText
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.ui.view.EchoToolbar

val Activity.root: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.root)!!
val Activity.buttonSearch: View get() = findViewById<View>(R.id.buttonSearch)!!
val Activity.echo_toolbar: EchoToolbar get() = findViewById<EchoToolbar>(R.id.echo_toolbar)!!
val Activity.editFlightNumber: EditText get() = findViewById<EditText>(R.id.editFlightNumber)!!
