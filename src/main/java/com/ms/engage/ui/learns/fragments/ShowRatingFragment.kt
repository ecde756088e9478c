/*
 * Shows a course's rating summary: the user's own rating, the average rating, the number of
 * ratings and a row for each star value. onActivityCreated reads courseId and asks RequestUtility
 * to fetch the ratings, passing the host activity as the cache listener. setRatings is public and
 * reads only from Cache and the inflated view, so it can run only after the rating data is in
 * Cache and while the view exists. It hides the progress bar, shows the rating layout and adds one
 * inflated row per star key to llUserRatings.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.maratingbar.MaRatingBar
import java.text.DecimalFormat
import kotlin.comparisons.reverseOrder
import ms.imfusion.comm.ICacheModifiedListener

class ShowRatingFragment : Fragment() {

    companion object {
        const val TAG = "ShowRatingFragment"
    }

    private lateinit var courseId: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument gives null, and toString() turns that into the text "null", so
        // courseId is never a Kotlin null.
        courseId = requireArguments().getString("courseId").toString()
        // The cast throws ClassCastException unless the host activity implements
        // ICacheModifiedListener.
        val listener =
            activity as ICacheModifiedListener
        RequestUtility.getCourseRatings(listener, courseId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_show_rating, container, false)
    }

    /**
     * Fills every rating widget from Cache; requireView() throws if it runs before onCreateView or
     * after the view is destroyed.
     */
    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    fun setRatings() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
        requireView().findViewById<LinearLayout>(R.id.llRating).show()

        // The rating bars only display values, so touches are consumed
        requireView().findViewById<MaRatingBar>(R.id.mrbMyRating).setOnTouchListener { _, _ -> true }

        requireView().findViewById<MaRatingBar>(R.id.mrbUserRatingBar)
            .setOnTouchListener { _, _ -> true }

        val df = DecimalFormat()
        // With the default pattern, 4.0 formats as "4" and 3.5 as "3.5".
        df.isDecimalSeparatorAlwaysShown = false

        val learnModel = Cache.learnMasterMap[courseId] as LearnModel?
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // The !! throws if courseId has no entry in learnMasterMap. An anonymous rating shows only
        // a label, while a named rating shows the stars, unless it is 0.0, which is treated as no
        // rating and hides the card.
        if (!learnModel!!.myAnonymousRating) {
            if (Cache.myRating != 0.0) {
                // setMargins takes pixels, so this is a 24px left inset, not dp.
                lp.setMargins(24, 0, 0, 0)

                requireView().findViewById<TextView>(R.id.tvMyRating).apply {
                    layoutParams = lp
                    // The format gets the formatted rating and the maximum 5, for example "4.5"
                    // and 5.
                    text = String.format(
                        getString(R.string.str_rated_ratings), df.format(Cache.myRating)
                        , 5
                    )
                }

                requireView().findViewById<MaRatingBar>(R.id.mrbMyRating)
                    .setRating(Cache.myRating.toFloat())

                requireView().findViewById<TextView>(R.id.tvMyRatingTitle).show()
                requireView().findViewById<CardView>(R.id.cvMyRating).show()
            } else {
                requireView().findViewById<TextView>(R.id.tvMyRatingTitle).hide()
                requireView().findViewById<CardView>(R.id.cvMyRating).hide()
            }
        } else {
            // Resets the margin, because the anonymous label fills the card without the star bar
            // beside it.
            lp.setMargins(0, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvMyRating).apply {

                layoutParams = lp
                text = getString(R.string.str_anonymous_rated)
                typeface = Typeface.DEFAULT_BOLD
                textSize = 18.0f
            }

            requireView().findViewById<TextView>(R.id.tvMyRatingTitle).show()
            requireView().findViewById<CardView>(R.id.cvMyRating).show()
            requireView().findViewById<MaRatingBar>(R.id.mrbMyRating).hide()
        }

        requireView().findViewById<MaRatingBar>(R.id.mrbUserRatingBar)
            .setRating(Cache.averageRating.toFloat())

        requireView().findViewById<TextView>(R.id.userOutOfRate).text =
            String.format(
                getString(R.string.str_rated_ratings),
                df.format(Cache.averageRating), 5
            )

        // Picks the singular string only for exactly one rating.
        if (Cache.totalUserRatings == 1) {
            requireView().findViewById<TextView>(R.id.userRateText).text =
                String.format(getString(R.string.str_user_rating), Cache.totalUserRatings)
        } else {
            requireView().findViewById<TextView>(R.id.userRateText).text =
                String.format(getString(R.string.str_user_ratings), Cache.totalUserRatings)
        }

        // Throws ClassCastException if ratingStars is not a HashMap.
        val totalRatingStars = Cache.ratingStars as HashMap<String, Int>

        // Keys are sorted as strings in descending order, which gives "5" down to "1" for
        // single-digit keys.
        for (entry in totalRatingStars.toSortedMap(reverseOrder()).entries) {

            // The share of all ratings as a percent, for example 3 of 12 ratings gives 25.0.
            val percentage =
                ((Cache.ratingStars[entry.key] as Int?)?.toDouble()
                    ?.div(Cache.totalUserRatings.toDouble())
                    ?.times(100))

            // Inflating with a null parent ignores the layout params of the row's root, which is
            // why InflateParams is suppressed.
            val ratingView: View =
                LayoutInflater.from(context).inflate(
                    R.layout.user_rating_progress_layout,
                    null,
                    false
                )

            if (entry.key == "1") {
                ratingView.findViewById<TextView>(R.id.tvStar).text =
                    String.format(getString(R.string.str_user_star), entry.key)
            } else {
                ratingView.findViewById<TextView>(R.id.tvStar).text =
                    String.format(getString(R.string.str_user_stars), entry.key)
            }

            // toInt() truncates, so 66.67 sets progress 66, while the "%.0f" text below rounds it
            // to "67".
            ratingView.findViewById<ProgressBar>(R.id.pbUserRating)
                .setProgress(percentage!!.toInt())
            val value = String.format("%.0f", percentage)
            ratingView.findViewById<TextView>(R.id.tvPercentage).apply {
                text = String.format(
                    getString(R.string.str_percentage),
                    value
                )
            }

            // Each call appends rows and never removes any.
            requireView().findViewById<LinearLayout>(R.id.llUserRatings)
                .addView(ratingView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
