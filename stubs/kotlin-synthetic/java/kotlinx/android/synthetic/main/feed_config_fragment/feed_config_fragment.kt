// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// feed_config_fragment (the plugin can't run in this build).
package kotlinx.android.synthetic.main.feed_config_fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

val Fragment.configList: EmptyRecyclerView get() = view!!.findViewById(R.id.configList)
val Fragment.emptyView: View get() = view!!.findViewById(R.id.emptyView)
val Fragment.headerTxt: TextView get() = view!!.findViewById(R.id.headerTxt)
