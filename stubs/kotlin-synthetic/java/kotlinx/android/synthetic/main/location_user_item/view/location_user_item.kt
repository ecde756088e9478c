// Stands in for the accessors the Kotlin Android Extensions plugin generated for location_user_item.
package kotlinx.android.synthetic.main.location_user_item.view

import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R

val View.userName: TextView get() = findViewById(R.id.userName)
val View.userImg: SimpleDraweeView get() = findViewById(R.id.userImg)
