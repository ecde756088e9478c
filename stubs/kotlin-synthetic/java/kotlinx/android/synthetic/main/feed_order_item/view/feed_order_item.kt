// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// feed_order_item (the plugin can't run in this build).
package kotlinx.android.synthetic.main.feed_order_item.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ms.engage.R

val View.name: TextView get() = findViewById(R.id.name)
val View.swtich: SwitchCompat get() = findViewById(R.id.swtich)
