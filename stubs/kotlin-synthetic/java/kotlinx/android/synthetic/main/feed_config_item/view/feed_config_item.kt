// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// feed_config_item (the plugin can't run in this build).
package kotlinx.android.synthetic.main.feed_config_item.view

import android.view.View
import android.widget.TextView
import com.ms.engage.R

val View.name: TextView get() = findViewById(R.id.name)
val View.icon: TextView get() = findViewById(R.id.icon)
