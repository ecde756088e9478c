/*
 * Location screen for use as a landing page. The toolbar home button opens CompanyInfoActivity
 * with its list shown and clears the activities above it. Every other menu item falls through to
 * LocationScreen's handling.
 */
package com.ms.engage.ui

import android.content.Intent
import android.view.MenuItem

import com.ms.engage.R

class LocationScreenAsLandingPage : LocationScreen() {
   
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            isOverridePendingTransition = true
            val intent = Intent(this, CompanyInfoActivity::class.java)
            intent.putExtra("from_side_navigation", false)
            intent.putExtra("showList", true);
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivityForResult(intent, 1)
            isActivityPerformed=true
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
