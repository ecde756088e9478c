package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

/**
 * Base of the edit profile section fragments (general, education, experience, address).
 * Every editable field registers textWatcher, so any typing marks the fragment dirty and
 * EditProfileScreen asks before discarding it.
 */
public abstract class BaseEditProfileFragment extends Fragment {
	public boolean isDirty = false;

	public TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isDirty = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/** Puts back the section's sub-entries saved in backupFieldList when editing started. */
	public abstract void restoreData();
}
