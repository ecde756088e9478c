// Stands in for the accessors the Kotlin Android Extensions plugin generated for location_details_screen.
package kotlinx.android.synthetic.main.location_details_screen

import android.app.Activity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R

/**
 * Each read calls findViewById anew, where the plugin caches views per activity.
 */
val Activity.additional: LinearLayout get() = findViewById(R.id.additional)
val Activity.locationImg: SimpleDraweeView get() = findViewById(R.id.locationImg)
val Activity.progressBar: RelativeLayout get() = findViewById(R.id.progressBar)
val Activity.detail_layout: LinearLayout get() = findViewById(R.id.detail_layout)
val Activity.mRefresh: SwipeRefreshLayout get() = findViewById(R.id.mRefresh)
val Activity.pplAtLocation: TextView get() = findViewById(R.id.pplAtLocation)
