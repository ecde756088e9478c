/*
 * Shows the learning skills as chips the user can toggle, keeping the selection in a shared cache
 * list that outlives this screen. Each chip's listener calls back into handleChipSelected, which
 * adds or removes the skill and restyles the chip. Leaving through back or the toolbar home button
 * finishes with RESULT_OK only when isDirty is set.
 */
package com.ms.engage.ui.learns

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference

class SelectLearnSkillActivity : EngageBaseActivity() {

    /**
     * A weak self-reference set before super.onCreate; it is used wherever a Context or
     * AppCompatActivity is needed.
     */
    lateinit var instance: WeakReference<SelectLearnSkillActivity>
    var headerBar: MAToolBar? = null
    /**
     * When true on exit, the activity reports RESULT_OK; nothing in this class sets it.
     */
    var isDirty = false

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.select_learn_skill)

        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolBar))
        headerBar!!.setActivityName(getString(R.string.str_skills), instance.get() as AppCompatActivity, true)

        val skillList = resources.getStringArray(R.array.country_code)

        for (skills in skillList) {
            // Inflating with a null root drops the layout's root params, and ChipGroup supplies
            // its own when the chip is added.
            val chip = (LayoutInflater.from(instance.get() as Context).inflate(R.layout.skill_chip,null,false)) as Chip
            chip.text = skills
            chip.setOnClickListener(SelectLearnSkillChipListener(this, skills, chip))
            findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
            // Chips start styled from the cached selection, so skills chosen earlier appear
            // selected. The selected look matches the one handleChipSelected applies.
            if (Cache.selectedSkillLearnList.contains(skills)) {
                chip.setChipBackgroundColorResource(R.color.theme_color)
                chip.setChipStrokeWidth(0f)
                chip.setTextColor(Color.WHITE)
            } else {
                styleUnselectedChip(chip)
            }
        }
    }

    /**
     * Back finishes with RESULT_OK only when isDirty, and the key event is still passed to super
     * after finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isDirty)
                setResult(Activity.RESULT_OK)

            isActivityPerformed = true
            finish()
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only the home button is acted on; any other item returns true without being handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                if (isDirty)
                    setResult(Activity.RESULT_OK)

                isActivityPerformed = true
                finish()
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    // Toggles the skill in the cached selection and restyles its chip accordingly
    fun handleChipSelected(skill: String, chip: Chip?) {
        // The skill string is the key, so repeated labels in the array would toggle together.
        if (Cache.selectedSkillLearnList.contains(skill)) {
            Cache.selectedSkillLearnList.remove(skill)
            // The chip must be non-null here despite the nullable parameter, or this throws.
            styleUnselectedChip(chip!!)
        } else {
            Cache.selectedSkillLearnList.add(skill)
            chip!!.setChipBackgroundColorResource(R.color.theme_color)
            chip.setChipStrokeWidth(0f)
            chip.setTextColor(Color.WHITE)
        }
    }

    /**
     * The unselected look is a white fill, a 1-pixel black stroke and black text. Selection
     * instead uses the theme color, no stroke and white text.
     */
    private fun styleUnselectedChip(chip: Chip) {
        chip.setChipBackgroundColorResource(R.color.white)
        chip.setChipStrokeColorResource(R.color.black)
        chip.setChipStrokeWidth(1f)
        chip.setTextColor(Color.BLACK)
    }

}
