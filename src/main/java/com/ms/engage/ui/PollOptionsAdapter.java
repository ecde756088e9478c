package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;

import java.util.ArrayList;

/**
 * The legend under a poll's pie chart: one row per option, in the slice's colour (the chart takes
 * FeedDetailsView.pieColors in the same order), with the option's label. Tapping a row selects
 * that option as a tap on its slice would.
 */
public class PollOptionsAdapter extends RecyclerView.Adapter<PollOptionsAdapter.OptionHolder> {

	private final Context context;
	private final ArrayList<PieEntry> entries;
	private final OnChartValueSelectedListener listener;

	public PollOptionsAdapter(Context context, ArrayList<PieEntry> entries, OnChartValueSelectedListener listener) {
		this.context = context;
		this.entries = entries;
		this.listener = listener;
	}

	@NonNull
	@Override
	public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.poll_option_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
		PieEntry entry = entries.get(position);
		int[] colors = FeedDetailsView.pieColors;
		holder.colorView.setBackgroundColor(ContextCompat.getColor(context, colors[position % colors.length]));
		holder.labelView.setText(entry.getLabel());
		holder.itemView.setOnClickListener(v -> {
			if (listener != null)
				listener.onValueSelected(entry, null);
		});
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	static class OptionHolder extends RecyclerView.ViewHolder {
		final View colorView;
		final TextView labelView;

		OptionHolder(View itemView) {
			super(itemView);
			colorView = itemView.findViewById(R.id.poll_option_color);
			labelView = itemView.findViewById(R.id.poll_option_label);
		}
	}
}
