// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// library_list_layout (the plugin can't run in this build).
package kotlinx.android.synthetic.main.library_list_layout

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.R

val Fragment.libraryList: EmptyRecyclerView get() = view!!.findViewById(R.id.libraryList)
val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = view!!.findViewById(R.id.swipeRefreshLayout)
val Fragment.emptyView: RelativeLayout get() = view!!.findViewById(R.id.emptyView)
val Fragment.emptyText: TextView get() = view!!.findViewById(R.id.emptyText)
