// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// fragment_acknowledge_users (the plugin can't run in this build).
package kotlinx.android.synthetic.main.fragment_acknowledge_users

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

val Fragment.rvUserList: EmptyRecyclerView get() = view!!.findViewById(R.id.rvUserList)
val Fragment.tvEmptyText: TextView get() = view!!.findViewById(R.id.tvEmptyText)
val Fragment.progressBar: View get() = view!!.findViewById(R.id.progressBar)
