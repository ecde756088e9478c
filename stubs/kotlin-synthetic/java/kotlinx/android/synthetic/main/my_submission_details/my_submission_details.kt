// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// my_submission_details (the plugin can't run in this build).
package kotlinx.android.synthetic.main.my_submission_details

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.widget.CustomWebView
import com.ms.engage.R

val Fragment.leftIcon: TextView get() = view!!.findViewById(R.id.leftIcon)
val Fragment.rightIcon: TextView get() = view!!.findViewById(R.id.rightIcon)
val Fragment.webView: CustomWebView get() = view!!.findViewById(R.id.webView)
val Fragment.webProgress: ProgressBar get() = view!!.findViewById(R.id.webProgress)
val Fragment.emptyView: TextView get() = view!!.findViewById(R.id.emptyView)
val Fragment.index: TextView get() = view!!.findViewById(R.id.index)
