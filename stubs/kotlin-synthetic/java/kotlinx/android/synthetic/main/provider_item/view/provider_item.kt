// Stands in for the accessors the Kotlin Android Extensions plugin generated for provider_item.
package kotlinx.android.synthetic.main.provider_item.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R

val View.providerBtn: LinearLayout get() = findViewById(R.id.providerBtn)
val View.providerBtnText: TextView get() = findViewById(R.id.providerBtnText)
val View.providerIcon: SimpleDraweeView get() = findViewById(R.id.providerIcon)
