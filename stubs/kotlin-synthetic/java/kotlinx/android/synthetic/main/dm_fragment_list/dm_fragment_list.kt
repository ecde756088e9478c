// Stands in for the accessors the Kotlin Android Extensions plugin generated for dm_fragment_list.
package kotlinx.android.synthetic.main.dm_fragment_list

import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

val Fragment.directMsgList: SwipeMenuRecyclerView get() = view!!.findViewById(R.id.directMsgList)
val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = view!!.findViewById(R.id.swipeRefreshLayout)
val Fragment.emptyView: View get() = view!!.findViewById(R.id.emptyView)
