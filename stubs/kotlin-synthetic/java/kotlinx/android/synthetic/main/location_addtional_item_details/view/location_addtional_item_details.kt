// Stands in for the accessors the Kotlin Android Extensions plugin generated for location_addtional_item_details.
package kotlinx.android.synthetic.main.location_addtional_item_details.view

import android.view.View
import android.widget.TextView
import com.ms.engage.R

val View.label: TextView get() = findViewById(R.id.label)
val View.value: TextView get() = findViewById(R.id.value)
val View.divider: View get() = findViewById(R.id.divider)
