// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// my_leaning_list (the plugin can't run in this build).
package kotlinx.android.synthetic.main.my_leaning_list

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

val Fragment.filter_edit_text: EditText get() = view!!.findViewById(R.id.filter_edit_text)
val Fragment.learnList: EmptyRecyclerView get() = view!!.findViewById(R.id.learnList)
val Fragment.mSwipeView: SwipeRefreshLayout get() = view!!.findViewById(R.id.mSwipeView)
val Fragment.emptyText: TextView get() = view!!.findViewById(R.id.emptyText)
val Fragment.emptyView: RelativeLayout get() = view!!.findViewById(R.id.emptyView)
val Fragment.progressBar: View get() = view!!.findViewById(R.id.progressBar)
val Fragment.search_box_layout: View get() = view!!.findViewById(R.id.search_box_layout)
