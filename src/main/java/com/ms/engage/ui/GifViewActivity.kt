/*
 * Shows the GIF from the intent's URL through Fresco with animations autoplaying, and closes on a
 * tap.
 */
package com.ms.engage.ui

import android.os.Bundle
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R

/**
 * Plays one animated GIF full screen: the "file_url" extra. A tap on the image closes the screen.
 */
class GifViewActivity : EngageBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gif_view_activity)
        val url = intent.getStringExtra("file_url") ?: ""
        val draweeView = findViewById<SimpleDraweeView>(R.id.gif_image)
        // Spaces are encoded as %20 so a URL containing them still parses; the old controller is
        // passed so Fresco can reuse it.
        draweeView.controller = Fresco.newDraweeControllerBuilder()
            .setUri(url.replace(" ", "%20"))
            .setAutoPlayAnimations(true)
            .setOldController(draweeView.controller)
            .build()
        draweeView.setOnClickListener {
            finish()
            // The fade transition is set right after finish so the close animates.
            overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim)
        }
    }
}
