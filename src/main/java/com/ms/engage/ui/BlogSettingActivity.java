/*
 * Lets the user edit a post's settings (comments allowed, must-read with an optional
 * acknowledgement mode, and announcement with an expiry date) and hands them back to the caller as
 * a result Intent. onCreate stores a weak reference to the activity and calls loadSettings, which
 * reads the launch extras to set the switches and chooses which sections are shown from the app
 * type, the audience flag and the user's admin rights. Switch listeners keep readOption and the
 * reset row in step as the user edits. onClick handles the expiry chooser, reset and preview. Back
 * or the home button packs the current values into RESULT_OK and finishes.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BlogSettingActivity extends EngageBaseActivity {

	/**
	 * Set in onCreate before loadSettings runs; loadSettings casts what it holds to
	 * AppCompatActivity, View.OnClickListener and Context, so it must point at this activity
	 * whenever loadSettings or onClick runs.
	 */
	private static WeakReference activityRef;
	private SwitchCompat commentSwitch, mustReadSwitch, announcementSwitch, ackSwitch;
	/**
	 * Holds "ACK", "STD" or an empty string in this code; it is returned under MUST_READ_OPT and
	 * decides whether the acknowledgement switch is checked when must-read turns on.
	 */
	private String readOption = "STD";
	private LinearLayout mustReadOptLayout;
	private RelativeLayout expireLayout;
	private TextView expireDateText;
	/**
	 * 0 when the expiry text is "NEVER", 1 otherwise; used as the pre-selected row of the expiry
	 * dialog.
	 */
	int selectedExpireIndex;
	boolean isTeamAdmin;
	/**
	 * Stays true only when the launch intent has no extras; with extras it takes the extra's
	 * value, and a missing key reads as false, which hides the announcement section in the last
	 * step of loadSettings.
	 */
	boolean canPostAnnouncement = true;

	/**
	 * Writes the picked date as zero-padded year-month-day, the same form onClick splits on "-" to
	 * seed the picker; a month of 3 shows as "03". Cancel and clear leave the text unchanged.
	 */
	private final SlideDateTimeListener dateListener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = simpleDateFormat.format(date.getTime());
			expireDateText.setText(strDate);
		}

		@Override
		public void onDateTimeCancel() {
		}

		@Override
		public void onDateTimeClear() {
		}
	};

	/**
	 * With isReset true, the three permission flags are read and then extras is swapped for an
	 * empty Bundle, so every containsKey check fails and the switches fall to their defaults:
	 * comments on, must-read off, announcement off, expiry "NEVER". Each call attaches new switch
	 * listeners at the end, so during a reset the listeners from the earlier call are still
	 * attached and fire when setChecked changes a switch.
	 */
	private void loadSettings(boolean isReset) {
		Toolbar toolbar = findViewById(R.id.headerBar);
		new MAToolBar((AppCompatActivity) activityRef.get(), toolbar).setActivityName(getString(R.string.settings_str), (AppCompatActivity) activityRef.get(), true);

		// Only true when the launch extras say so; it selects the audience branch of the
		// visibility rules below.
		boolean toEveryone = false;

		commentSwitch = findViewById(R.id.blog_comment);
		mustReadSwitch = findViewById(R.id.blog_must_read);
		announcementSwitch = findViewById(R.id.blog_announcement);
		ackSwitch = findViewById(R.id.ask_required_post_check);

		mustReadOptLayout = findViewById(R.id.must_read_opt);
		expireLayout = findViewById(R.id.announcementOpt);
		expireDateText = findViewById(R.id.expire_date);

		// This activity is the click listener for the expiry row, reset row and preview link;
		// onClick tells them apart by view id.
		findViewById(R.id.announcementOpt).setOnClickListener((View.OnClickListener) activityRef.get());

		findViewById(R.id.reset_container).setOnClickListener((View.OnClickListener) activityRef.get());

		findViewById(R.id.see_preview_post).setOnClickListener((View.OnClickListener) activityRef.get());

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (isReset) {
				toEveryone = extras.getBoolean("toEveryone");
				isTeamAdmin = extras.getBoolean("isTeamAdmin");
				canPostAnnouncement = extras.getBoolean("canPostAnnouncement");
				// Keeps extras non-null, so the visibility rules for the launch audience still
				// run, while no saved setting is found.
				extras = new Bundle();

			} else {
				toEveryone = extras.getBoolean("toEveryone");
				isTeamAdmin = extras.getBoolean("isTeamAdmin");
				canPostAnnouncement = extras.getBoolean("canPostAnnouncement");
			}
		}

		// "NEVER" is the no-expiry value shared with the expiry dialog and the returned result.
		String expireDate = "NEVER";
		if (extras != null) {
			// A missing key means comments are on. Comments off differs from that default, so the
			// reset row is shown; must-read on and announcement on show it below for the same
			// reason.
			if (extras.containsKey(Constants.COMMENT_ENABLE)) {
				commentSwitch.setChecked(extras.getBoolean(Constants.COMMENT_ENABLE));

				if (!extras.getBoolean(Constants.COMMENT_ENABLE)) {
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
				}
			} else {
				commentSwitch.setChecked(true);
			}


			if (extras.containsKey(Constants.MUST_READ)) {
				if (extras.getBoolean(Constants.MUST_READ)) {
					mustReadSwitch.setChecked(true);
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
					// The option is read only when must-read is on; a missing option key empties
					// readOption, and "ACK" checks the acknowledgement switch.
					if (extras.containsKey(Constants.MUST_READ_OPT)) {
						readOption = extras.getString(Constants.MUST_READ_OPT, "");
						if (!readOption.equalsIgnoreCase("")) {
							mustReadSwitch.setChecked(true);

							if (readOption.equalsIgnoreCase("ACK")) {
								ackSwitch.setChecked(true);
							}
						}

					} else
						readOption = "";
				} else
					mustReadSwitch.setChecked(false);
			} else
				mustReadSwitch.setChecked(false);

			// Copied as given; onClick later expects either "NEVER" or a year-month-day text here.
			if (extras.containsKey(Constants.EXPIRE_ON)) {
				expireDate = extras.getString(Constants.EXPIRE_ON);
			}

			if (extras.containsKey(Constants.ANNOUNCEMENT)) {
				if (extras.getBoolean(Constants.ANNOUNCEMENT, false)) {
					announcementSwitch.setChecked(extras.getBoolean(Constants.ANNOUNCEMENT));
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
				} else
					announcementSwitch.setChecked(false);
			} else
				announcementSwitch.setChecked(false);


			// Apps of type 7 and all others follow separate visibility rules. For any app type, a
			// post to everyone shows must-read and announcement only to domain or intranet admins,
			// and in both branches the must-read option row and expiry row open only when their
			// switch is on.
			if (EngageApp.getAppType() != 7) {
				if (toEveryone) {

					if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get())) {
						findViewById(R.id.must_read_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.divider1).setVisibility(View.VISIBLE);
						findViewById(R.id.divider2).setVisibility(View.VISIBLE);
						findViewById(R.id.divider3).setVisibility(View.VISIBLE);

						if (mustReadSwitch.isChecked()) {
							mustReadOptLayout.setVisibility(View.VISIBLE);
							if (readOption.equalsIgnoreCase("ACK")) {
								ackSwitch.setChecked(true);
							} else {
								ackSwitch.setChecked(false);
							}
						} else {
							mustReadOptLayout.setVisibility(View.GONE);
							ackSwitch.setChecked(false);
						}

						if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get()) || isTeamAdmin) {
							findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);
							if (announcementSwitch.isChecked()) {
								expireLayout.setVisibility(View.VISIBLE);
							} else {
								expireLayout.setVisibility(View.GONE);
							}
						} else {
							findViewById(R.id.must_read_layout).setVisibility(View.GONE);
							findViewById(R.id.divider1).setVisibility(View.GONE);
							findViewById(R.id.divider2).setVisibility(View.GONE);
							findViewById(R.id.divider3).setVisibility(View.GONE);

							mustReadOptLayout.setVisibility(View.GONE);
							findViewById(R.id.announcement_layout).setVisibility(View.GONE);
							expireLayout.setVisibility(View.GONE);
						}
					} else { //normal member
						findViewById(R.id.must_read_layout).setVisibility(View.GONE);
						findViewById(R.id.divider1).setVisibility(View.GONE);
						findViewById(R.id.divider2).setVisibility(View.GONE);
						findViewById(R.id.divider3).setVisibility(View.GONE);

						mustReadOptLayout.setVisibility(View.GONE);
						findViewById(R.id.announcement_layout).setVisibility(View.GONE);
						expireLayout.setVisibility(View.GONE);
					}

				} else {

					// Posts not sent to everyone show must-read first; the guest and admin checks
					// below may hide it again.
					findViewById(R.id.must_read_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.divider1).setVisibility(View.VISIBLE);
					findViewById(R.id.divider2).setVisibility(View.VISIBLE);
					findViewById(R.id.divider3).setVisibility(View.VISIBLE);

					if (mustReadSwitch.isChecked()) {
						mustReadOptLayout.setVisibility(View.VISIBLE);
						// Cleared before the check so the acknowledgement switch ends up on
						// exactly when readOption is "ACK".
						ackSwitch.setChecked(false);
						if (readOption.equalsIgnoreCase("ACK")) {
							ackSwitch.setChecked(true);
						}
					} else {
						mustReadOptLayout.setVisibility(View.GONE);
						ackSwitch.setChecked(false);
					}

					// Guests never see the announcement section in this branch, whatever their
					// admin state.
					if (Engage.isGuestUser) {
						findViewById(R.id.announcement_layout).setVisibility(View.GONE);
						expireLayout.setVisibility(View.GONE);
					} else {
						if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get()) || isTeamAdmin) {
							findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);
							if (announcementSwitch.isChecked()) {
								expireLayout.setVisibility(View.VISIBLE);
							} else {
								expireLayout.setVisibility(View.GONE);
							}
						} else {
							// Users who are neither domain, intranet nor team admin lose the
							// must-read section that was just shown, along with announcement.
							findViewById(R.id.must_read_layout).setVisibility(View.GONE);
							findViewById(R.id.divider1).setVisibility(View.GONE);
							findViewById(R.id.divider2).setVisibility(View.GONE);
							findViewById(R.id.divider3).setVisibility(View.GONE);

							mustReadOptLayout.setVisibility(View.GONE);
							findViewById(R.id.announcement_layout).setVisibility(View.GONE);
							expireLayout.setVisibility(View.GONE);
						}

					}

				}
			} else {
				// Apps of type 7 follow the same rules except there is no guest check, and a
				// non-admin audience hides only the announcement section, leaving must-read
				// visible when the post is not to everyone.
				if (toEveryone) {
					if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get())) {
						findViewById(R.id.must_read_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.divider1).setVisibility(View.VISIBLE);
						findViewById(R.id.divider2).setVisibility(View.VISIBLE);
						findViewById(R.id.divider3).setVisibility(View.VISIBLE);

						if (mustReadSwitch.isChecked()) {
							mustReadOptLayout.setVisibility(View.VISIBLE);
							if (readOption.equalsIgnoreCase("ACK")) {
								ackSwitch.setChecked(true);
							} else {
								ackSwitch.setChecked(false);
							}
						} else {
							mustReadOptLayout.setVisibility(View.GONE);
							ackSwitch.setChecked(false);
						}
						if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get()) || isTeamAdmin) {
							findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);
							if (announcementSwitch.isChecked()) {
								expireLayout.setVisibility(View.VISIBLE);
							} else {
								expireLayout.setVisibility(View.GONE);
							}
						} else {
							findViewById(R.id.announcement_layout).setVisibility(View.GONE);
						}
					} else { //normal member
						findViewById(R.id.must_read_layout).setVisibility(View.GONE);
						findViewById(R.id.divider1).setVisibility(View.GONE);
						findViewById(R.id.divider2).setVisibility(View.GONE);
						findViewById(R.id.divider3).setVisibility(View.GONE);

						mustReadOptLayout.setVisibility(View.GONE);
						findViewById(R.id.announcement_layout).setVisibility(View.GONE);
						expireLayout.setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.must_read_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.divider1).setVisibility(View.VISIBLE);
					findViewById(R.id.divider2).setVisibility(View.VISIBLE);
					findViewById(R.id.divider3).setVisibility(View.VISIBLE);

					if (mustReadSwitch.isChecked()) {
						mustReadOptLayout.setVisibility(View.VISIBLE);

						if (readOption.equalsIgnoreCase("ACK")) {
							ackSwitch.setChecked(true);
						} else {
							ackSwitch.setChecked(false);
						}
					} else {
						mustReadOptLayout.setVisibility(View.GONE);
						ackSwitch.setChecked(false);
					}
					if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get()) || isTeamAdmin) {
						findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);

						if (announcementSwitch.isChecked()) {
							expireLayout.setVisibility(View.VISIBLE);
						} else {
							expireLayout.setVisibility(View.GONE);
						}
					} else {
						findViewById(R.id.announcement_layout).setVisibility(View.GONE);
					}

				}

			}

		} else {
			// No extras at all: defaults are set, and only on app type 7 do domain or intranet
			// admins see must-read and announcement, with their option and expiry rows collapsed;
			// every other case hides both sections.
			readOption = "";
			commentSwitch.setChecked(true);
			mustReadSwitch.setChecked(false);
			announcementSwitch.setChecked(false);

			if (EngageApp.getAppType() == 7) {
				if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get())) {
					findViewById(R.id.must_read_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.divider1).setVisibility(View.VISIBLE);
					findViewById(R.id.divider2).setVisibility(View.VISIBLE);
					findViewById(R.id.divider3).setVisibility(View.VISIBLE);
					mustReadOptLayout.setVisibility(View.GONE);

					findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);
					expireLayout.setVisibility(View.GONE);
				} else { //normal member
					findViewById(R.id.must_read_layout).setVisibility(View.GONE);
					findViewById(R.id.divider1).setVisibility(View.GONE);
					findViewById(R.id.divider2).setVisibility(View.GONE);
					findViewById(R.id.divider3).setVisibility(View.GONE);

					mustReadOptLayout.setVisibility(View.GONE);
					findViewById(R.id.announcement_layout).setVisibility(View.GONE);
					expireLayout.setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.must_read_layout).setVisibility(View.GONE);
				findViewById(R.id.divider1).setVisibility(View.GONE);
				findViewById(R.id.divider2).setVisibility(View.GONE);
				findViewById(R.id.divider3).setVisibility(View.GONE);

				mustReadOptLayout.setVisibility(View.GONE);
				findViewById(R.id.announcement_layout).setVisibility(View.GONE);
				expireLayout.setVisibility(View.GONE);
			}
		}

		expireDateText.setText(expireDate);
		ackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					readOption = "ACK";
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
					findViewById(R.id.divider4).setVisibility(View.VISIBLE);
				}
			}
		});

		// Turning comments off shows the reset row; turning them back on hides it only when
		// must-read and announcement are both off too.
		commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
					findViewById(R.id.divider4).setVisibility(View.VISIBLE);
				} else {
					if (mustReadSwitch.isChecked() || announcementSwitch.isChecked()) {
						findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
						findViewById(R.id.divider4).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.reset_container).setVisibility(View.GONE);
						findViewById(R.id.divider4).setVisibility(View.GONE);
					}
				}
			}
		});

		// Keeps readOption in step with the acknowledgement switch: "ACK" when on, "STD" when off.
		// Because unchecking must-read unchecks this switch, a user who had "ACK" and toggles
		// must-read off and on ends with "STD" and the switch off.
		ackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					readOption = "ACK";
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
					findViewById(R.id.divider4).setVisibility(View.VISIBLE);
				} else
					readOption = "STD";
			}
		});

		// Opening must-read shows its option row and the reset row and re-applies readOption; any
		// value other than "ACK", including an empty string, becomes "STD".
		mustReadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mustReadOptLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
					findViewById(R.id.divider4).setVisibility(View.VISIBLE);
					if (readOption.equalsIgnoreCase("ACK"))

						ackSwitch.setChecked(true);
					else {
						readOption = "STD";
						ackSwitch.setChecked(false);
					}
				} else {
					mustReadOptLayout.setVisibility(View.GONE);
					ackSwitch.setChecked(false);

					if (!announcementSwitch.isChecked()) {
						findViewById(R.id.reset_container).setVisibility(View.GONE);
						findViewById(R.id.divider4).setVisibility(View.GONE);

					}
				}

			}
		});

		// The expiry row follows the announcement switch; the reset row is hidden on switch-off
		// only when must-read is also off.
		announcementSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					expireLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.reset_container).setVisibility(View.VISIBLE);
					findViewById(R.id.divider4).setVisibility(View.VISIBLE);
				} else {
					expireLayout.setVisibility(View.GONE);

					if (!mustReadSwitch.isChecked()) {
						findViewById(R.id.reset_container).setVisibility(View.GONE);
						findViewById(R.id.divider4).setVisibility(View.GONE);

					}
				}

			}
		});

		// Runs last, so it overrides every earlier announcement visibility choice, including the
		// guest rule: admins or callers allowed to post announcements see the section. With no
		// extras canPostAnnouncement is still true, so the section shows.
		if (Utility.isDomainAdmin((Context) activityRef.get()) || Utility.isIntranetAdmin((Context) activityRef.get()) || canPostAnnouncement) {
			findViewById(R.id.announcement_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.announcement_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int viewId = v.getId();

		if (viewId == R.id.announcementOpt) {

			// Row 0 is always "NEVER"; row 1 shows the current expiry date if one is set,
			// otherwise a label for picking a date.
			String[] expiryAction;

			if (expireDateText.getText().toString().equalsIgnoreCase("NEVER")) {
				expiryAction = new String[]{"NEVER", getString(R.string.str_set_date)};
			} else {
				expiryAction = new String[]{"NEVER", expireDateText.getText().toString()};
			}

			final AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get(), R.style.AppCompatAlertDialogStyle);
			builder.setIcon(0);
			builder.setTitle(getString(R.string.auto_expire));

			if (!expireDateText.getText().toString().equalsIgnoreCase("NEVER")) {

				selectedExpireIndex = 1;
			} else {
				selectedExpireIndex = 0;
			}

			// Picking row 0 resets the expiry to "NEVER"; row 1 opens a date-only picker whose
			// earliest date is the current time.
			builder.setSingleChoiceItems(expiryAction, selectedExpireIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					if (which == 0) {
						expireDateText.setText("NEVER");
					} else {
						long nextDayInMillis = System.currentTimeMillis();
						// Starts from now in the default time zone; when a date is already set,
						// only year, month and day are replaced, so the time of day stays the
						// current one.
						Calendar minDate = Calendar.getInstance(TimeZone.getDefault());

						if (!expireDateText.getText().toString().equalsIgnoreCase("NEVER")) {
							// Expects the text as three dash-separated integers; parseInt throws
							// on any other form. The month is lowered by one because Calendar
							// months start at 0, so "03" becomes index 2.
							int year = Integer.parseInt(expireDateText.getText().toString().split("-")[0]);
							int month = Integer.parseInt(expireDateText.getText().toString().split("-")[1]) - 1;
							int day = Integer.parseInt(expireDateText.getText().toString().split("-")[2]);

							minDate.set(Calendar.YEAR, year);
							minDate.set(Calendar.MONTH, month);
							minDate.set(Calendar.DATE, day);

						}


						new SlideDateTimePicker.Builder(getSupportFragmentManager())
								.setListener(dateListener)
								.setInitialDate(new Date(minDate.getTimeInMillis()))
								.setMinDate(nextDayInMillis)
								.setShowClear(false)
								.setShowDateOnly(true)
								.build()
								.show();
					}
				}
			});

			Dialog reminderDialog = builder.show();
			// Tapping outside closes the dialog with no change to the expiry.
			reminderDialog.setCanceledOnTouchOutside(true);

			reminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});

		} else if (viewId == R.id.reset_container) {
			// Restores defaults from the launch permissions, then hides the reset row, because the
			// listeners still attached may show it while the switches are being reset.
			loadSettings(true);

			findViewById(R.id.reset_container).setVisibility(View.GONE);

		} else if (viewId == R.id.see_preview_post) {

			// The preview receives only the announcement and must-read flags.
			Intent intent = new Intent(this, PostPreview.class);
			intent.putExtra(Constants.ANNOUNCEMENT, announcementSwitch.isChecked());
			intent.putExtra(Constants.MUST_READ, mustReadSwitch.isChecked());
			isActivityPerformed = true;
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blog_setting);

		activityRef = new WeakReference<BlogSettingActivity>(this);
		loadSettings(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the result is set before the activity finishes; returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every value is returned whether or not its section is visible, so the expiry text goes back
	 * even when announcement is off, and readOption may be "STD" or empty while must-read is off.
	 */
	private void handleBackKey() {
		Intent intent = new Intent();
		intent.putExtra(Constants.COMMENT_ENABLE, commentSwitch.isChecked());
		intent.putExtra(Constants.MUST_READ, mustReadSwitch.isChecked());
		intent.putExtra(Constants.ANNOUNCEMENT, announcementSwitch.isChecked());
		intent.putExtra(Constants.MUST_READ_OPT, readOption);
		intent.putExtra(Constants.EXPIRE_ON, expireDateText.getText().toString());
		setResult(Activity.RESULT_OK, intent);
		isActivityPerformed = true;
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button returns the same result as back, then still passes the item to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			handleBackKey();
		}
		return super.onOptionsItemSelected(item);
	}

}
