/*
 * Shows a list of resend modes taken from a string array, each with a checkbox, plus a count of
 * members who have not acknowledged. The selected modes are kept in the shared
 * Cache.acknowledgedModeList as keys made of the row position followed by "1". Each row tap or
 * checkbox toggle updates that list and then calls back into the fragment. The fragment then asks
 * the hosting AlertAcknowledgedActivity to refresh its action button state. The view is inflated
 * in onCreateView, and init wires the list and the count later from onActivityCreated.
 */
package com.ms.engage.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.widget.recycler.EmptyRecyclerView

class ResendAcknowledgedFragment : Fragment(), OnItemClick {
    private lateinit var acknowledgeModeAdapter: AcknowledgeModeAdapter

    /**
     * Set from the "NonAckCount" argument in init and stays 0 until then.
     */
    var nonAckCount: Int = 0

    /**
     * Needs the inflated view, so it must run after onCreateView, because requireView throws
     * before that.
     */
    fun init() {
        requireView().findViewById<EmptyRecyclerView>(R.id.rvModeList).layoutManager = LinearLayoutManager(context)
        acknowledgeModeAdapter = AcknowledgeModeAdapter(context, resources.getStringArray(R.array.resend_ack_mode), this@ResendAcknowledgedFragment)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvModeList).adapter = acknowledgeModeAdapter

        // Throws if the fragment has no arguments bundle; if the bundle exists but lacks the key,
        // getInt gives 0.
        nonAckCount = arguments?.getInt("NonAckCount")!!

        requireView().findViewById<TextView>(R.id.tvNonAckCount).text = String.format(getString(R.string.str_not_ack_members), nonAckCount.toString())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_acknowledge_resend, container, false)
        return v
    }

    /**
     * Binds each mode title to a row and records its checked state in the shared cache rather than
     * in the adapter.
     */
    class AcknowledgeModeAdapter(val context: Context?, private val ackModeList: Array<String>, private  var onClick :OnItemClick) :
        RecyclerView.Adapter<AcknowledgeModeAdapter.CustomViewHolder>() {

        override fun getItemCount(): Int {
            return ackModeList.size
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tvModeTitle).text = ackModeList[position]
            // Clears any listener left on a recycled checkbox before setting isChecked. Otherwise
            // that listener would add or remove a key for whichever position it was bound to
            // before.
            holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).setOnCheckedChangeListener(null)
            // Key format, for example: position 0 is stored as "01" and position 2 as "21".
            holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = Cache.acknowledgedModeList.contains("$position" + "1")

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if(Cache.acknowledgedModeList.contains("" + position + "" + 1)) {
                        holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = false;
                        Cache.acknowledgedModeList.remove("" + position + "" + 1);
                    } else {
                        holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).isChecked = true;
                        Cache.acknowledgedModeList.add("" + position + "" + 1)
                    }
                    onClick.onItemClick(holder.itemView, position)
                }
            })

            // A direct tap on the checkbox updates the cache here, apart from the row click
            // handler.
            holder.itemView.findViewById<CheckBox>(R.id.cbResendMode).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if(isChecked) {
                        Cache.acknowledgedModeList.add("" + position + "" + 1);
                    } else {
                        Cache.acknowledgedModeList.remove("" + position + "" + 1);
                    }
                    onClick.onItemClick(holder.itemView, position)
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.resend_mode_item, parent, false)
            return CustomViewHolder(view)
        }

        inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Casts the host, so this throws a ClassCastException if the fragment is placed in any other
     * activity.
     */
    override fun onItemClick(view: View?, position: Int) {
        (activity as AlertAcknowledgedActivity).setActionBtnState()
    }
}
