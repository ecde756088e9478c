// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// filter_fragment (the plugin can't run in this build).
package kotlinx.android.synthetic.main.filter_fragment

import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.R

val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = view!!.findViewById(R.id.swipeRefreshLayout)
val Fragment.mediaFilterList: EmptyRecyclerView get() = view!!.findViewById(R.id.mediaFilterList)
val Fragment.emptyLayout: RelativeLayout get() = view!!.findViewById(R.id.emptyLayout)
val Fragment.progressBar: RelativeLayout get() = view!!.findViewById(R.id.progressBar)
val Fragment.applyBtn: Button get() = view!!.findViewById(R.id.applyBtn)
