/*
 * Shows a form for adding a hashtag, where the user picks categories on a second screen and a
 * colour from a dialog. Tapping the category row starts HashTagCategoryActivity for a result. When
 * that returns OK, the chosen categories are read back from the shared Cache list and shown as
 * text. The colour row opens a picker seeded with the current colour, and onColorSelected stores
 * the pick and redraws the swatch. Save, the toolbar home button and the back key all set
 * isActivityPerformed before finishing.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.colorpicker.ColorDialog
import com.ms.engage.widget.colorpicker.ColorShape
import com.ms.engage.widget.colorpicker.ColorUtils

import java.lang.ref.WeakReference

class AddHashTagActivity : EngageBaseActivity(),ColorDialog.OnColorSelectedListener {

    /**
     * Weak reference to this activity; it is set in onCreate before init() reads it, so init must
     * not run earlier.
     */
    lateinit var instance : WeakReference<AppCompatActivity>
    lateinit var headerBar : MAToolBar
    private var selectedColor : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.add_hash_tag_activity)
        init()
    }

    /**
     * Shared exit path for Save, home and back, so every way out sets isActivityPerformed before
     * finish().
     */
    private fun finishActivity() {
        isActivityPerformed = true
        finish()
    }

    fun init() {
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar.removeAllActionViews()
        headerBar.setActivityName("Add Hashtag", instance.get(),true)

        val textBtnId = R.string.save_txt
        // The activity itself is the click handler, so taps on the Save button arrive in onClick
        // below as R.id.action_btn.
        headerBar.setLastActionTextBtn(textBtnId, getString(textBtnId), instance.get() as View.OnClickListener)


        val rlSelectedCategory = findViewById<RelativeLayout>(R.id.rlSelectCategory)

        rlSelectedCategory.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@AddHashTagActivity,HashTagCategoryActivity::class.java)
                isActivityPerformed = true
                // The result is matched in onActivityResult by the HASH_TAG_CATEGORY request code.
                startActivityForResult(intent,HASH_TAG_CATEGORY)
            }
        })


        val colorSelectedView = findViewById<LinearLayout>(R.id.llSelectedColor)

        // selectedColor is read at click time, so the dialog always opens on the latest colour,
        // whether that is the default or the last pick.
        colorSelectedView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val colorCodes = ColorUtils.extractColorArray(
                    R.array.default_color_choice_values,this@AddHashTagActivity
                )

                ColorUtils.showDialog(
                    this@AddHashTagActivity,
                    this@AddHashTagActivity,
                    "",
                    5,
                    ColorShape.SQUARE,
                    colorCodes,
                    selectedColor,
                    true
                )
            }
        })

        // Default colour, set after the listeners are attached but before any click can happen,
        // and drawn into the swatch right away.
        selectedColor = Color.parseColor("#ffa000")

        ColorUtils.setColorViewValue(findViewById<ImageView>(R.id.ivSelectedColor), selectedColor, false, ColorShape.SQUARE)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == HASH_TAG_CATEGORY &&  resultCode == Activity.RESULT_OK) {

            // The category names arrive through the shared Cache list rather than the result
            // Intent, and its toString output is bracketed, for example "[Sales, Hr]".
            var selectedCategories = Cache.tempSelectedHashTagCategories.toString()
            if (selectedCategories.contains("[") || selectedCategories.contains("]")) {
                // Strips the list brackets so "[Sales, Hr]" shows as "Sales, Hr", and an empty
                // selection "[]" shows as an empty string.
                selectedCategories = selectedCategories.replace("[","").replace("]","")
            }
            val selectedCategoryView = findViewById<TextView>(R.id.tvCategories)
            selectedCategoryView.text = selectedCategories

        }else {
            // Other request codes, and a category screen closed without OK, go to the base class,
            // so the shown categories stay unchanged.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        // Only the Save button is handled; it closes the screen and returns nothing to the caller.
        if (v!!.id == R.id.action_btn) {
            finishActivity()
        }
    }


    override fun onColorSelected(newColor: Int, tag: String?) {
        selectedColor = newColor
        ColorUtils.setColorViewValue(findViewById<ImageView>(R.id.ivSelectedColor), newColor, false, ColorShape.SQUARE)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId: Int = item.itemId
        if (itemId == android.R.id.home) {
            super.onOptionsItemSelected(item)
            finishActivity()
            return true
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys other than back return false and are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity()
            return true
        }
        return false
    }

    companion object {
        const val TAG: String = "AddHashTagActivity"

        /**
         * Request code that pairs the category picker launch with its result.
         */
        const val HASH_TAG_CATEGORY = 9595

    }
}
