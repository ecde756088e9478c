// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// fragment_course_content (the plugin can't run in this build).
package kotlinx.android.synthetic.main.fragment_course_content

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

val Fragment.emptyText: TextView get() = view!!.findViewById(R.id.emptyText)
val Fragment.chapterList: EmptyRecyclerView get() = view!!.findViewById(R.id.chapterList)
val Fragment.emptyLayout: View get() = view!!.findViewById(R.id.emptyLayout)
val Fragment.progressBar: RelativeLayout get() = view!!.findViewById(R.id.progressBar)
val Fragment.llContentSequence: LinearLayout get() = view!!.findViewById(R.id.llContentSequence)
val Fragment.hintStepsSequence: TextView get() = view!!.findViewById(R.id.hintStepsSequence)
