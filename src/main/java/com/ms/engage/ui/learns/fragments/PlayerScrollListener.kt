/*
 * Pauses or resumes the fragment's player_view web view on each scroll of a NestedScrollView,
 * depending on how much of the player is on screen. The listener reads the player's visible part
 * into the fragment's visibleRect. It turns one edge of that rectangle into a percentage of the
 * player's width or height and compares the result with a fixed threshold. The scroll values only
 * decide which edge is measured.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View

import androidx.core.widget.NestedScrollView

import com.ms.engage.R
import com.ms.engage.widget.CustomWebView

internal class PlayerScrollListener(private val fragment: CourseInfoFragment) :
    NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
                    // Any exception, for example from requireView when the fragment has no view,
                    // is caught and printed, so it does not reach the scroll view.
                    try {
                        if (fragment.requireView().findViewById<CustomWebView>(R.id.player_view) != null) {
                            val player_view= fragment.requireView().findViewById<CustomWebView>(R.id.player_view)
                            // The sign of scrollX is checked before scrollY. For example, scrollX
                            // -5 with right 300 and width 400 takes the first branch and gives 75.
                            val currentPercent: Int
                            if (player_view != null) {
                                // The coordinates are relative to the player itself, so left or
                                // top grows as the player is clipped from that side.
                                player_view.getLocalVisibleRect(fragment.visibleRect)
                                val viewWidth = player_view.width
                                val viewHeight = player_view.height

                                //Check from right
                                currentPercent = if (scrollX < 0 && viewWidth > 0) {
                                    (fragment.visibleRect.right * 100 / viewWidth)
                                } else if (scrollX > 0 && fragment.visibleRect.left > 0 && viewWidth > 0) {
                                    // Every branch divides by the width or height, so each requires
                                    // it to be positive. Integer math: width 400, left 100 gives
                                    // 100 - 25 = 75.
                                    100 - (fragment.visibleRect.left * 100 / viewWidth)
                                } else if (scrollY < 0 && viewHeight > 0) {
                                    (fragment.visibleRect.bottom * 100 / viewHeight)
                                } else if (scrollY > 0 && viewHeight > 0) {
                                    // Height 400, top 300 gives 100 - 75 = 25, which pauses the
                                    // player.
                                    100 - (fragment.visibleRect.top* 100) / viewHeight
                                } else {
                                    // When no branch applies, for example when the dimension used
                                    // is 0, the player counts as fully visible.
                                    100
                                }
                                // A value below 45 pauses the player and 45 or more resumes it.
                                // Both calls need the player to be VISIBLE, so a hidden player is
                                // left alone.
                                if (currentPercent < 45) {
                                    if ( player_view.getVisibility() == View.VISIBLE) {
                                        player_view.onPause()
                                    }
                                } else {
                                    if ( player_view.getVisibility() == View.VISIBLE) {
                                        player_view.onResume()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

}
