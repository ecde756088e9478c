/*
 * Builds a date-and-time dialog from fragment arguments. A pager holds the date page and, unless
 * date-only, the time page, under tab buttons that switch pages and show the current choice. Both
 * pickers write into one shared Calendar, the tabs are redrawn from it on each change, and OK
 * hands its time to the listener. The listener must be set with setListener after newInstance; it
 * is not in the arguments, so a re-created dialog has none and closes itself.
 */
package com.ms.engage.datetimepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;

import com.ms.engage.R;

import java.util.Calendar;
import java.util.Date;

/** The dialog of a SlideDateTimePicker: date page, time page (unless date only), and its buttons. */
public class SlideDateTimeDialogFragment extends DialogFragment {

    private SlideDateTimeListener listener;
    /**
     * Holds the chosen moment, starting at the initial date. Each picker changes only its own
     * fields, so picking a date keeps the hour and minute already set.
     */
    private final Calendar calendar = Calendar.getInstance();
    private CustomViewPager viewPager;
    private Button dateTab;
    private Button timeTab;
    private boolean showDateOnly;

    /**
     * Every option goes into the arguments bundle so it survives re-creation of the fragment;
     * initialDate must not be null, since its millisecond time is read here.
     */
    static SlideDateTimeDialogFragment newInstance(Date initialDate, long minDate, long maxDate, boolean is24HourTime,
                                                   boolean showDateOnly, boolean showClear, boolean landOnTime, boolean hideYear) {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putLong("initialDate", initialDate.getTime());
        args.putLong("minDate", minDate);
        args.putLong("maxDate", maxDate);
        args.putBoolean("is24HourTime", is24HourTime);
        args.putBoolean("showDateOnly", showDateOnly);
        args.putBoolean("showClear", showClear);
        args.putBoolean("landOnTime", landOnTime);
        args.putBoolean("hideYear", hideYear);
        fragment.setArguments(args);
        return fragment;
    }

    void setListener(SlideDateTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the listener can't be kept across a re-creation: dismiss then
        if (savedInstanceState != null && listener == null)
            dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        calendar.setTimeInMillis(args.getLong("initialDate"));
        showDateOnly = args.getBoolean("showDateOnly");
        final long minDate = args.getLong("minDate");
        final long maxDate = args.getLong("maxDate");
        // The 24-hour view is used when asked for or when the device is set to 24-hour time, so
        // passing false still leaves the device setting in force.
        final boolean is24Hour = args.getBoolean("is24HourTime") || DateFormat.is24HourFormat(requireContext());

        final CustomDatePicker datePicker = new CustomDatePicker(requireContext(), null);
        datePicker.setId(R.id.datePicker);
        // Looks up the platform's id for the year field; when no view in this picker matches, null
        // comes back and hideYear has no effect.
        View yearField = datePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
        if (yearField != null && args.getBoolean("hideYear"))
            yearField.setVisibility(View.GONE);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    calendar.set(year, month, day);
                    updateTabs();
                });
        // A bound of zero or less means no limit, so the default 0 leaves that end open.
        if (minDate > 0)
            datePicker.setMinDate(minDate);
        if (maxDate > 0)
            datePicker.setMaxDate(maxDate);
        final TimePicker timePicker = new TimePicker(requireContext());
        timePicker.setId(R.id.timePicker);
        timePicker.setIs24HourView(is24Hour);
        // The picker starts from the calendar's hour and minute, and the change listener is
        // attached only afterwards, so these calls don't feed back into the calendar.
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            updateTabs();
        });
        // Page order matches tab order: index 0 is always the date, and index 1 is the time when
        // present.
        final View[] pages = showDateOnly ? new View[]{datePicker} : new View[]{datePicker, timePicker};

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(requireContext());
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        dateTab = new Button(requireContext());
        timeTab = new Button(requireContext());
        // Width 0 with weight 1 makes the visible tabs share the row equally, giving one
        // full-width tab in date-only mode.
        tabs.addView(dateTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!showDateOnly)
            tabs.addView(timeTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        viewPager = new CustomViewPager(requireContext());
        viewPager.setId(R.id.viewPager);
        // Each page view serves as its own key, which is why isViewFromObject compares by
        // identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        timeTab.setOnClickListener(v -> viewPager.setCurrentItem(1));
        // Opening on the time page is honoured only when that page exists.
        if (!showDateOnly && args.getBoolean("landOnTime"))
            viewPager.setCurrentItem(1);
        dateTab.setGravity(Gravity.CENTER);
        updateTabs();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(root)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (listener != null)
                        listener.onDateTimeSet(new Date(calendar.getTimeInMillis()));
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (listener != null)
                        listener.onDateTimeCancel();
                });
        // The Clear button exists only when asked for, and it tells the listener to drop the
        // value.
        if (requireArguments().getBoolean("showClear"))
            builder.setNeutralButton(R.string.str_clear, (d, w) -> {
                if (listener != null)
                    listener.onDateTimeClear();
            });
        return builder.create();
    }

    private void updateTabs() {
        // Returns until onCreateDialog has built the tab buttons; both are created together, so
        // checking one is enough.
        if (dateTab == null)
            return;
        dateTab.setText(DateFormat.getMediumDateFormat(requireContext()).format(calendar.getTime()));
        timeTab.setText(DateFormat.getTimeFormat(requireContext()).format(calendar.getTime()));
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onDateTimeCancel();
    }
}
