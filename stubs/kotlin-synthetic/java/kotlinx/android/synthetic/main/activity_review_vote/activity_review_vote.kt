// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// activity_review_vote (the plugin can't run in this build).
package kotlinx.android.synthetic.main.activity_review_vote

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.R

val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
