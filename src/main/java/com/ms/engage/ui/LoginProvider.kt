/*
 * Shows the single-sign-on providers held in Cache.providerList. On start, an empty cache shows
 * the progress bar and requests the provider JSON from the default domain through RequestUtility,
 * with the host activity cast to LoginView. When the cache already has entries, the list is built
 * at once. buildList hides the progress bar and fills the RecyclerView with a ProviderAdapter that
 * is given this fragment. Clicks on a provider button reach onClick, which opens the tagged
 * provider's URL through the host activity.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.SsoProvider
import com.ms.engage.utils.RequestUtility

open class LoginProvider : Fragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.provider_list, container, false)
    }

    /**
     * Needs the view to exist, since requireView throws before onCreateView or after
     * onDestroyView.
     */
    open fun buildList() {
        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
        (requireView().findViewById<View>(R.id.providerList) as RecyclerView).layoutManager =
            LinearLayoutManager(context)
        (requireView().findViewById<View>(R.id.providerList) as RecyclerView).visibility =
            View.VISIBLE
        (requireView().findViewById<View>(R.id.providerList) as RecyclerView).adapter =
            ProviderAdapter(activity, this)
    }

    lateinit var adapter: ProviderAdapter
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Only a provider button that carries a tag acts; the tag must be an SsoProvider,
                // because its url is the one opened.
                R.id.providerBtn -> if (v.tag != null) {
                    val obj = v.tag as SsoProvider
                    // A LoginView host opens the URL itself; any other host is cast to
                    // SSOAppsWebView, so a different activity fails the cast.
                    if (activity is LoginView) {
                        (activity as LoginView).openProviderUrl(obj.url)
                    } else {
                        (activity as SSOAppsWebView).openProviderUrl(obj.url)
                    }
                }
            }
        } else {
            throw NullPointerException()
        }
    }

    override fun onStart() {
        super.onStart()
        // An empty cache triggers a network fetch, and here the host must be a LoginView.
        if (Cache.providerList.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
            RequestUtility.sendProviderUrl(
                activity as LoginView,
                "https://" + getString(R.string.str_default_domain_url) + "/mangosso.json",
                getString(R.string.str_default_domain_url)
            )
        } else buildList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmField
        var TAG: String = LoginProvider::class.java.name
    }
}
