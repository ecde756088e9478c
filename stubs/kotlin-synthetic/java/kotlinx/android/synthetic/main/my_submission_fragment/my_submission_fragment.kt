// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// my_submission_fragment (the plugin can't run in this build).
package kotlinx.android.synthetic.main.my_submission_fragment

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.R

val Fragment.submissionList: EmptyRecyclerView get() = view!!.findViewById(R.id.submissionList)
val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = view!!.findViewById(R.id.swipeRefreshLayout)
val Fragment.emptyView: TextView get() = view!!.findViewById(R.id.emptyView)
val Fragment.mt_progress_large: ProgressBar get() = view!!.findViewById(R.id.mt_progress_large)
