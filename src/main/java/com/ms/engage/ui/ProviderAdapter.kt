/*
 * RecyclerView adapter that lists SSO providers read straight from Cache.providerList, with no
 * copy held by the adapter. Each row shows the provider name and icon, and its button carries the
 * SsoProvider as its tag, so the one shared click listener can read which provider was tapped.
 * When the icon image fails to load, a bundled drawable chosen by the provider's ssoKey is shown
 * instead.
 */
package com.ms.engage.ui

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.SsoProvider
import kotlinx.android.synthetic.main.provider_item.view.*

class ProviderAdapter(val context: Context?, private val onClickListener: View.OnClickListener) : RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {

    // Reads the cache size on every call, so it changes as soon as Cache.providerList does.
    override fun getItemCount(): Int {
        return Cache.providerList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each element is cast to SsoProvider?; bind then requires it to be non-null.
        holder.bind(Cache.providerList.get(position) as SsoProvider?, onClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderAdapter.ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return ViewHolder (LayoutInflater.from(context).inflate(R.layout.provider_item, parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(itemData: SsoProvider?, onClickListener: View.OnClickListener) {
            val providerText = itemView.providerBtnText

            providerText.text = itemData!!.name
            // The tag is what the click listener gets back from the view to know the provider.
            itemView.providerBtn.tag = itemData
            itemView.providerBtn.setOnClickListener(onClickListener)

            // The failure image is matched by exact, case-sensitive ssoKey; for example "Okta"
            // gives okta_provider_icon, while a null or unknown key such as "okta" falls to
            // ma_provider_icon.
            itemView.providerIcon.setImageURI(itemData.icon)

            (itemView.providerIcon.hierarchy as GenericDraweeHierarchy).setFailureImage(
                if (itemData.ssoKey == "G")
                    R.drawable.g_provider_icon
                else if (itemData.ssoKey == "Okta")
                    R.drawable.okta_provider_icon
                else if (itemData.ssoKey == "ADFS")
                    R.drawable.adfs_provider_icon
                else if (itemData.ssoKey == "M")
                    R.drawable.office_provider_icon
                else if (itemData.ssoKey == "OneLogin")
                    R.drawable.one_login_provider
                else if (itemData.ssoKey == "OneLogin")
                    R.drawable.one_login_provider
                else if (itemData.ssoKey == "Centrify")
                    R.drawable.centrify_login_provider
                else if (itemData.ssoKey == "Ilantus")
                    R.drawable.ilantus_login_provider
                else if (itemData.ssoKey == "PingOne")
                    R.drawable.pingone_login_provider
                else if (itemData.ssoKey == "SecureAuth")
                    R.drawable.secureauth_login_provider
                else if (itemData.ssoKey == "Bitium")
                    R.drawable.bitium_login_provider
                else if (itemData.ssoKey == "Google Cloud Identity")
                    R.drawable.google_cloud_identity_login_provider
                else if (itemData.ssoKey == "Other SAML Providers")
                    R.drawable.other_saml_providers_login_provider
                else R.drawable.ma_provider_icon
            )
            Log.d("TAG", "bind: ${itemData.icon}")
        }
    }
}
