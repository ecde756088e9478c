/*
 * Collects the picker's options through a Builder, copies them into an immutable picker, and on
 * show() opens a SlideDateTimeDialogFragment with those options and the listener. Options the
 * caller never sets keep Java defaults: false, 0 or null. The private constructor copies each
 * builder field and puts the current time in place of a missing initial date. show() needs a
 * listener and dismisses any dialog already registered under TAG before adding the new one, so
 * repeated calls replace the dialog rather than stack copies.
 */
package com.ms.engage.datetimepicker;

import androidx.fragment.app.FragmentManager;

import java.util.Date;

/**
 * A dialog with a date page and a time page (swiped or picked by their tabs) that reports the chosen
 * date and time to its SlideDateTimeListener. Built with a Builder, shown with show().
 */
public class SlideDateTimePicker {

    /**
     * Fragment tag the dialog is added under; show() looks it up again under this tag to find and
     * dismiss an earlier dialog.
     */
    public static final String TAG = "tagSlideDateTimeDialogFragment";

    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    /**
     * Bounds in epoch milliseconds; 0 is what a null Date or an unset bound leaves here, meaning
     * no bound.
     */
    private final long minDate;
    private final long maxDate;
    private final boolean is24HourTime;
    private final boolean showDateOnly;
    private final boolean showClear;
    private final boolean landOnTime;
    private final boolean hideYear;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        // The fallback date is taken when build() runs, not when show() runs, so a picker built at
        // 10:00 and shown at 10:05 starts at 10:00.
        initialDate = builder.initialDate != null ? builder.initialDate : new Date();
        minDate = builder.minDate;
        maxDate = builder.maxDate;
        is24HourTime = builder.is24HourTime;
        showDateOnly = builder.showDateOnly;
        showClear = builder.showClear;
        landOnTime = builder.landOnTime;
        hideYear = builder.hideYear;
    }

    public void show() {
        // Checked before the fragment manager is touched, so a missing listener leaves any open
        // dialog in place.
        if (listener == null)
            throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
        // The cast assumes only this dialog type uses TAG; any other fragment under the same tag
        // would throw ClassCastException here.
        SlideDateTimeDialogFragment old = (SlideDateTimeDialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (old != null)
            old.dismissAllowingStateLoss();
        SlideDateTimeDialogFragment fragment = SlideDateTimeDialogFragment.newInstance(initialDate, minDate, maxDate, is24HourTime, showDateOnly, showClear, landOnTime, hideYear);
        // The listener is set on the fragment instance, not among the values passed to
        // newInstance.
        fragment.setListener(listener);
        fragment.show(fragmentManager, TAG);
    }

    /**
     * Requires a FragmentManager up front; every setter returns this for chaining, and build() may
     * be called more than once, each call taking a fresh snapshot of the current fields.
     */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private long minDate;
        private long maxDate;
        private boolean is24HourTime;
        private boolean showDateOnly;
        private boolean showClear;
        private boolean showToast = true;
        private boolean landOnTime;
        private boolean hideYear;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        /** The earliest date that can be picked, in milliseconds (0: none). */
        public Builder setMinDate(long minDate) {
            this.minDate = minDate;
            return this;
        }

        /**
         * A null Date clears the lower bound to 0 rather than throwing.
         */
        public Builder setMinDate(Date minDate) {
            this.minDate = minDate != null ? minDate.getTime() : 0;
            return this;
        }

        /**
         * A null Date clears the upper bound to 0, as for setMinDate.
         */
        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate != null ? maxDate.getTime() : 0;
            return this;
        }

        public Builder setMaxDate(long maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setShowDateOnly(boolean showDateOnly) {
            this.showDateOnly = showDateOnly;
            return this;
        }

        public Builder setShowClear(boolean showClear) {
            this.showClear = showClear;
            return this;
        }

        public Builder setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        /** Opens the dialog on its time page instead of the date page. */
        public Builder setLandOnTime(boolean landOnTime) {
            this.landOnTime = landOnTime;
            return this;
        }

        /** Leaves the year out of the date page (a day of any year, such as a birthday). */
        public Builder hideYear(boolean hideYear) {
            this.hideYear = hideYear;
            return this;
        }

        /**
         * Later changes to the builder do not reach a picker that has already been built.
         */
        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }
}
