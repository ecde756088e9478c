// Stands in for the accessors the Kotlin Android Extensions plugin generated for post_list_layout.
package kotlinx.android.synthetic.main.post_list_layout

import android.app.Activity
import com.ms.engage.widget.TextAwesome
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.R
import com.ms.engage.widget.NonSwipeableViewPager

val Activity.appBar: AppBarLayout get() = findViewById(R.id.appBar)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.view_pager: NonSwipeableViewPager get() = findViewById(R.id.view_pager)
val Activity.compose_btn: TextAwesome get() = findViewById(R.id.compose_btn)
