// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// categorylistitem (the plugin can't run in this build).
package kotlinx.android.synthetic.main.categorylistitem.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ms.engage.R

val View.list_view_item_text: TextView get() = findViewById(R.id.list_view_item_text)
val View.childCount: TextView get() = findViewById(R.id.childCount)
val View.list_view_right_arrow: ImageView get() = findViewById(R.id.list_view_right_arrow)
val View.list_view_item_checkbox: CheckBox get() = findViewById(R.id.list_view_item_checkbox)
