/*
 * Shows the custom status entries from a Vector, plus one trailing footer row, in a RecyclerView.
 * Each entry row shows the status name, with a check mark when it equals Engage.myCustomStatus,
 * and has remove and edit buttons tagged with the row position. Remove marks the model and opens a
 * confirmation dialog whose buttons go to CustomStatusDeleteListener and
 * CustomStatusDialogListener. The one clickListener handles edit, row taps and both footer
 * actions.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;

import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;

public class CustomStatusListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int itemLayoutId;
    /**
     * The elements are cast to CustomStatusModel wherever they are read.
     */
    private Vector statuses;
    private final LayoutInflater inflater;
    protected final View.OnClickListener clickListener;
    final Context context;
    final Activity activity;

    /**
     * The http listener
     */
    final IHttpTransactionListener httpListener;

    /*
     * Constructor.
     */
    public CustomStatusListAdapter(final Context context,
                                   final int itemLayoutId, final Vector notifications,
                                   final View.OnClickListener clickListener,
                                   final IHttpTransactionListener httpListener) {
        this.clickListener = clickListener;
        // The context must be an Activity, or this cast throws ClassCastException. The dialog
        // builder and the footer colours use the Activity.
        this.activity = (Activity) context;
        this.context = context;
        this.statuses = notifications;
        this.itemLayoutId = itemLayoutId;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.httpListener = httpListener;
    }

    /**
     * Holds the views of one status row. The smContentView field is the tappable row body.
     */
    public static class Holder extends RecyclerView.ViewHolder  {
        public TextView name;
        public ImageView checkView;
        public Button btn_remove,btn_edit;
        public View smContentView;

        public Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.custom_status_text_view);
            checkView = itemView.findViewById(R.id.custom_status_checked_view);
            btn_remove = itemView.findViewById(R.id.btn_remove);
            btn_edit =  itemView.findViewById(R.id.btn_edit);
            smContentView = itemView.findViewById(R.id.smContentView);
        }
    }

    /**
     * Holds the footer's clear-status and new-status actions.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder  {
        TextView clearStatusView, newStatusView;
        public FooterHolder(View itemView) {
            super(itemView);
            clearStatusView = (TextView)itemView.findViewById(R.id.clear_status);
            newStatusView = (TextView)itemView.findViewById(R.id.new_status);
        }
    }

    /**
     * An entry row is type 1 and the footer is type 2.
     */
    int itemViewType = 1, footerViewType = 2;
    @Override
    public int getItemViewType(final int position) {
        // The position equal to the status count is the footer. With three statuses, positions 0
        // to 2 are entries and position 3 is the footer.
        if (statuses.size() == position) {
            return footerViewType;
        }
        return itemViewType;
    }

    /**
     * Asks for confirmation before removing the status.
     *
     * @param id
     */
    static void confirmDelete(CustomStatusListAdapter adapter, final int id) {
        if (id == -1)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(adapter.activity, R.style.AppCompatAlertDialogStyle);

        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setCancelable(false);
        StringBuilder stringBuilder=new StringBuilder();
        // The message is the are-you-sure text, then a space, then the custom-status label.
        alertDialogBuilder.setMessage(stringBuilder.append(adapter.context.getString(R.string.delete_alert_are_you_sure_you)).append(" ").append(adapter.context.getString(R.string.str_custom_status)).toString());


        alertDialogBuilder.setPositiveButton(adapter.activity.getResources().getString(R.string.yes_txt), new CustomStatusDeleteListener(adapter,id));

        alertDialogBuilder.setNegativeButton(adapter.activity.getResources().getString(R.string.no_txt), new CustomStatusDialogListener(adapter));

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than itemViewType gets the footer layout.
        if (itemViewType == viewType) {
            return new Holder(inflater.inflate(itemLayoutId, null));
        }else
            return new FooterHolder(inflater.inflate(R.layout.custom_status_list_footer, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (itemViewType == holder.getItemViewType()){
            final Holder smContentView =(Holder) holder;

            smContentView.btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the position tag set on btn_remove at bind time, marks that model
                    // not visible, and then asks for confirmation.
                    int id = (Integer) v.getTag();
                    ((CustomStatusModel) statuses.get(id)).setVisible(false);
                    confirmDelete(CustomStatusListAdapter.this, id);

                }
            });
            // Edit, row taps and the footer actions all reach the same clickListener. It receives
            // the clicked view, which carries the tags set below, to tell them apart.
            smContentView.btn_edit.setOnClickListener(clickListener);

            final CustomStatusModel statusModel = getItem(position);
            smContentView.name.setText(statusModel.name);
            // The check image is tinted with the theme colour for every app type except 6.
            if (statusModel.name.equals(Engage.myCustomStatus)) {

                smContentView.checkView.setVisibility(View.VISIBLE);
                if (EngageApp.getAppType() != 6)
                    smContentView.checkView.getDrawable().setColorFilter(
                            new PorterDuffColorFilter(context.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN));
            } else
                smContentView.checkView.setVisibility(View.GONE);
            smContentView.btn_remove.setTag(position);
            smContentView.btn_edit.setTag(position);
            // The row body is tagged with its holder rather than with a position.
            smContentView.smContentView.setTag(holder);
            if (clickListener != null){
                smContentView.smContentView.setOnClickListener(clickListener);
            }
        }else {
            FooterHolder footerHolder = (FooterHolder)holder;
            footerHolder.clearStatusView.setOnClickListener(clickListener);
            footerHolder.newStatusView.setOnClickListener(clickListener);

            // The isYMCAApp boolean resource picks the clear-status text colour: pie_c5 when true,
            // red otherwise.
            if (activity.getResources().getBoolean(R.bool.isYMCAApp)) {
                footerHolder.clearStatusView.setTextColor(ContextCompat.getColor(activity, R.color.pie_c5));
            } else {
                footerHolder.clearStatusView.setTextColor(ContextCompat.getColor(activity, R.color.red));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so an empty Vector still shows one row.
        return statuses.size()+1;
    }

    @Override
    public long getItemId(final int position) {
        // The item id is the adapter position itself.
        return position;
    }

    /**
     * update the vector
     *
     * @param notifications
     */
    public void changeData(final Vector notifications) {
        // The adapter keeps the caller's Vector itself and redraws every row.
        this.statuses = notifications;
        CustomStatusListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Marks every model not visible without redrawing. The caller must notify the adapter if the
     * list should change.
     */
    public void clearVisibility(){
        for(int i = 0, n = statuses.size(); i < n; i++){
            ((CustomStatusModel) statuses.get(i)).setVisible(false);
        }
    }


    /**
     * The position must be below the status count, so the footer position cannot be passed here.
     */
    public CustomStatusModel getItem(final int position) {
        return (CustomStatusModel) statuses.get(position);
    }

}
