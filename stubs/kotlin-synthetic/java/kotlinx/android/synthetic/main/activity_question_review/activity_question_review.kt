// Stands in for the accessors that the Kotlin Android Extensions plugin generates for layout
// activity_question_review (the plugin can't run in this build).
package kotlinx.android.synthetic.main.activity_question_review

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.ms.engage.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
