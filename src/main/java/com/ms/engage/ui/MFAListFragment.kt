/*
 * Shows one button for each multi-factor sign-in method available, read from the factor map cached
 * in Cache.mfaFactor. onCreate takes the factor list from the map's "_embedded" entry.
 * onActivityCreated reduces that list to labels and shows or hides three fixed buttons, depending
 * on whether "GOOGLE", "OKTA" or "sms" is present. Each visible button calls back into the hosting
 * MFALoginAuthentication activity, so the fragment must be hosted by that activity.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.R

@Suppress("UNCHECKED_CAST")
class MFAListFragment
/**
 * Default Constructor
 */
    : Fragment() {
    // Filled in onCreate and read in onActivityCreated, so onCreate must run first.
    private var factors: ArrayList<HashMap<String, Any>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both casts are unchecked; a missing "_embedded" entry makes the first cast throw, while
        // a missing "factors" entry leaves factors null.
        factors =
            (Cache.mfaFactor["_embedded"] as HashMap<String, Any>)["factors"] as ArrayList<HashMap<String, Any>>?
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.mfa_list_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val array = ArrayList<Any>()
        // An sms factor adds the label "sms"; any other factor adds its vendorName, once per
        // vendor.
        for (hashMap in factors!!) {
            // Example: the factors (OKTA, sms), (OKTA, push) and (OKTA, push) give [sms, OKTA],
            // because only the third repeats a vendor already listed.
            if (array.contains(hashMap["vendorName"]) && hashMap["factorType"].toString() != "sms") continue
            if (hashMap["factorType"].toString() == "sms") array.add(hashMap["factorType"].toString()) else array.add(
                hashMap["vendorName"].toString()
            )
        }
        Log.d(TAG, array.toString())
        // The three checks are independent, so any mix of buttons, including none, can be visible.
        if (array.contains("GOOGLE")) {
            requireView().findViewById<AppCompatButton>(R.id.factor1).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.factor1)
                .setOnClickListener {
                    (activity as MFALoginAuthentication).attachedOKTAVerification(
                        0,
                        "GOOGLE"
                    )
                }
        } else {
            requireView().findViewById<AppCompatButton>(R.id.factor1).visibility =
                View.GONE
        }
        if (array.contains("OKTA")) {
            requireView().findViewById<AppCompatButton>(R.id.factor2).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.factor2)
                .setOnClickListener {
                    (activity as MFALoginAuthentication).attachedOKTAVerification(
                        0,
                        "OKTA"
                    )
                }
        } else {
            requireView().findViewById<AppCompatButton>(R.id.factor2).visibility =
                View.GONE
        }
        // The sms button is shown only when at least one factor had factorType "sms", whatever its
        // vendor.
        if (array.contains("sms")) {
            requireView().findViewById<AppCompatButton>(R.id.factor3).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.factor3)
                .setOnClickListener {
                    (activity as MFALoginAuthentication).attachedSMSVerification(
                        0,
                        "OKTA"
                    )
                }
        } else {
            requireView().findViewById<AppCompatButton>(R.id.factor3).visibility =
                View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "MFAListFragment"
    }
}
