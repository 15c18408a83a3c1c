/*
 * Shows a title and a block of text on a full screen, both read from the extras that the
 * companion's intent() puts on the starting Intent; onCreate inflates the layout, sets up the
 * toolbar and fills the body.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.ui.base.BaseActivity
import com.valmelia.booking.lib.ui.view.EchoToolbar

class FullScreenTextActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_BODY = "extra_body"

        /**
         * Callers build the Intent here so the extra keys stay private and always match the ones
         * onCreate and setUpToolbar read back.
         */
        @JvmStatic
        fun intent(context: Context, title: String, bodyText: String) = Intent(context, FullScreenTextActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_BODY, bodyText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_full_screen_text)
        setUpToolbar()
        val textBody = findViewById<TextView>(R.id.textBody)
        textBody.text = intent.getStringExtra(EXTRA_BODY)
    }

    private fun setUpToolbar() {
        val echoToolbar = findViewById<EchoToolbar>(R.id.echo_toolbar)
        setSupportActionBar(echoToolbar.toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The action bar's own title is hidden, so the only title shown is the one set on the
        // EchoToolbar below, not the activity label.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<EchoToolbar>(R.id.echo_toolbar).setTitle(intent.getStringExtra(EXTRA_TITLE))
    }

}
