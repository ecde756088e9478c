/*
 * Fragment base for sign-up steps whose three hooks do nothing unless a subclass overrides them.
 */
package com.ms.officechat.ui;

import androidx.fragment.app.Fragment;

public class BaseSignUpFragment extends Fragment {

	public void handleEditorListener() {

	}

	public void handleTextWatcher(String edtTyp) {

	}
	
	public void showFragment() {
		
	}
}
