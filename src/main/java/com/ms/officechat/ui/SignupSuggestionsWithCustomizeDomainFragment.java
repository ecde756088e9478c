/*
 * Runs the sign-up step that shows a notice built from the requested domain URL, lists suggested
 * prefixes as radio buttons and previews the address for a typed custom prefix.
 * handleEditorListener and handleTextWatcher override base-class hooks, and the field's editor and
 * text listeners are taken from the host NewSignUpScreen, which is set in onAttach. onStart and
 * updateFragment fill the suggestion labels and the preview from a bundle. The radio group and the
 * text field keep each other in sync: checking a button copies its prefix into the field, and
 * typing text checks or clears the matching button. Submitting validates the prefix and sends a
 * sign-up request for prefix-domainName.
 */
package com.ms.officechat.ui;

import android.util.Log;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.util.ArrayList;

public class SignupSuggestionsWithCustomizeDomainFragment extends BaseSignUpFragment  implements View.OnClickListener,android.widget.RadioGroup.OnCheckedChangeListener{

	private View rootView;
	private EditText customDomainEdit;
	private Button createAccountButton;
	private TextView domainLabel;
	private TextView urlPreview;
	private RadioGroup suggestionGroup;	

	/**
	 * Host activity, set in onAttach only when the cast succeeds.
	 */
	private NewSignUpScreen signUpScreen;
	/**
	 * Base domain name from the arguments. The submitted domain is prefix-domainName.
	 */
	private String domainName = "";
	private String domainUrl = "";
	private ArrayList suggestions = new ArrayList();	
	private String emailId = "";
	/**
	 * domainName followed by the host's domain URL. Every preview, every button label and the
	 * prefix split below depend on it.
	 */
	private String domainSuffix = "";	
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			signUpScreen = (NewSignUpScreen)activity;
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}
	}	


	@Override
	public void onClick(View v) {
		// The create button submits the same way as the keyboard action.
		handleEditorListener();
	}

	@Override
	public void handleEditorListener() {
		// This local shadows the field; this.domainName below is the base name.
		String domainName = customDomainEdit.getText().toString().trim();
		String validateMsg = "";
		if (!OCUtility.isValidDomain(domainName)) {
			validateMsg = getString(R.string.domain_url_field_validation_msg);
		} else {
			Utility.hideKeyboard(signUpScreen);
			signUpScreen.showProgressDialog();
			Log.w("SUS", "signup domain: " + domainName + "-" + this.domainName);
			// The domain sent is prefix-base, for example prefix sales with base name acme gives
			// sales-acme. The base name is passed again as the last argument.
			OCRequestUtility.sendOCSignUpRequest(signUpScreen, signUpScreen.getApplicationContext(), emailId, "", domainName+"-"+this.domainName,this.domainName);
		}
		// Only the invalid branch sets a message, so the toast appears only when validation fails.
		if (validateMsg.trim().length() != 0) {
			OCUtility.showToast(signUpScreen, validateMsg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		signUpScreen.showKeyboard(customDomainEdit);
		return super.onCreateAnimation(transit, enter, nextAnim);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.suggestions_with_customize_domain_fragment, null);
		customDomainEdit = rootView.findViewById(R.id.custom_domain_edit_view);
		
		customDomainEdit.setOnEditorActionListener(signUpScreen.editorActionListener);
		customDomainEdit.addTextChangedListener(signUpScreen.textWatcher);
		createAccountButton=rootView.findViewById(R.id.create_my_account);
		createAccountButton.setOnClickListener(this);
		domainLabel=rootView.findViewById(R.id.domain_label);
		urlPreview=rootView.findViewById(R.id.custom_domain_txt);
		suggestionGroup=rootView.findViewById(R.id.radioSuggestion);
		TextView contactUsText=rootView.findViewById(R.id.contact_us);		
		signUpScreen.linkifyContactUs(contactUsText);
		UiUtility.createImagewithTextButton(signUpScreen, createAccountButton, R.string.create_my_accnt_txt, R.drawable.tick_mark);
		suggestionGroup.setOnCheckedChangeListener(this);
		Utility.setSpaceFilter(customDomainEdit);
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		signUpScreen.showKeyboard(customDomainEdit);
	}

	
	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();		
		if(bundle != null) {
			emailId = bundle.getString("emailId");
			domainName = bundle.getString("domainName");
			// domainUrl joins the arguments' domainURL with the host's domain URL and is quoted in
			// the notice text.
			domainUrl = bundle.getString("domainURL") + signUpScreen.getDomainUrl();
			domainSuffix = domainName + signUpScreen.getDomainUrl();
			urlPreview.setText(new StringBuilder("https://-").append(domainSuffix).toString());
			rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.VISIBLE);
			domainLabel.setText(String.format(getResources().getString(R.string.err_domain_txt),"\'"+domainUrl+"\'"));
			suggestions = bundle.getStringArrayList("suggesstions");
			// The suggestion list needs at least as many entries as the radio group has children,
			// because child i reads suggestions.get(i). Example: with three buttons, button 0
			// shows the first suggestion, a dash and then domainSuffix.
			for (int i = 0; i < suggestionGroup.getChildCount(); i++) {
				((RadioButton) suggestionGroup.getChildAt(i)).setText(suggestions.get(i)+"-"+domainSuffix);
			}
		}else{
			rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.GONE);
		}
	}
	

	public void updateFragment(Bundle bundle) {
		if(bundle != null) {
			emailId = bundle.getString("emailId");
			domainUrl = bundle.getString("domainURL") + signUpScreen.getDomainUrl();
			// domainName is not read again here, so the suffix keeps the base name from onStart
			// joined with the host's current domain URL.
			domainSuffix = domainName + signUpScreen.getDomainUrl();
			// A typed prefix stays in the preview; an empty field is reset and the preview shows
			// the bare suffix form.
			if(customDomainEdit.getText()!=null && customDomainEdit.getText().length()>0){
				urlPreview.setText(new StringBuilder("https://").append(customDomainEdit.getText().toString()).append("-").append(domainSuffix).toString());
			}else{
				customDomainEdit.setText("");
				urlPreview.setText(new StringBuilder("https://-").append(domainSuffix).toString());
			}			
			rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.VISIBLE);
			domainLabel.setText(String.format(getResources().getString(R.string.err_domain_txt),"\'"+domainUrl+"\'"));
			suggestions = bundle.getStringArrayList("suggesstions");
			for (int i = 0; i < suggestionGroup.getChildCount(); i++) {
				((RadioButton) suggestionGroup.getChildAt(i)).setText(suggestions.get(i)+"-"+domainSuffix);
			}
		}else{
			rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void handleTextWatcher(String CharSequence) {
		// Skipped until onCreateView has set the button.
		if(createAccountButton!=null){
			if(CharSequence != null && CharSequence.trim().length()>0){			
				createAccountButton.setEnabled(true);	
				urlPreview.setText(new StringBuilder("https://").append(CharSequence.trim()).append("-").append(domainSuffix).toString());
			}else{
				createAccountButton.setEnabled(false);
				urlPreview.setText(new StringBuilder("https://-").append(domainSuffix).toString());
			}
		}
		// If no button is checked, the first button whose label prefix equals the trimmed text
		// gets checked. If one is checked and the text no longer matches it, the check is cleared
		// and the button's background is reset.
		if (CharSequence != null && CharSequence.trim().length()!=0) {
			int checkedId=suggestionGroup.getCheckedRadioButtonId();
			if (checkedId==-1) {
				for (int i = 0; i < suggestionGroup.getChildCount(); i++) {
					RadioButton currentButton=(RadioButton) suggestionGroup.getChildAt(i);
					// Splitting on -suffix leaves the prefix as element 0. Example: label
					// sales-acme.example with suffix acme.example gives sales.
					String currentButtonText= currentButton.getText().toString().split("-"+domainSuffix)[0];
					if (CharSequence.trim().equals(currentButtonText)) {
						suggestionGroup.clearCheck();
						// Checking the button fires onCheckedChanged, which writes the same prefix
						// back into the field, so the text still matches and no further change
						// follows.
						currentButton.setChecked(true);
						break;
					}
				}
			}else{
				RadioButton currentButton=(RadioButton) suggestionGroup.findViewById(checkedId);
				if (currentButton!=null) {
					String buttonText= currentButton.getText().toString().split("-"+domainSuffix)[0];
					if (!CharSequence.trim().equals(buttonText)) {
						suggestionGroup.clearCheck();
						// onCheckedChanged ignores a cleared check, so the selected background has
						// to be reset here.
						currentButton.setBackgroundResource(R.drawable.signup_item_bg);
					}				
				}
			}
			
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// After clearCheck the id is -1, the lookup returns null and nothing changes.
		RadioButton checkedRadioButton=(RadioButton) rootView.findViewById(checkedId);
        if (checkedRadioButton!=null && checkedRadioButton.isChecked()) {
            // Highlights the checked button, writes its prefix into the field with the cursor at
            // the end and updates the preview. The other two suggestion buttons then get the plain
            // background.
            checkedRadioButton.setBackgroundResource(R.drawable.signup_selected_item_bg);
            String buttonText=checkedRadioButton.getText().toString().split("-"+domainSuffix)[0];
            customDomainEdit.setText(buttonText);
            customDomainEdit.setSelection(buttonText.length());
            urlPreview.setText(new StringBuilder("https://").append(buttonText).append("-").append(domainSuffix).toString());
	        // Only the three fixed suggestion ids are handled.
	        if (checkedId==R.id.suggestion1) {
				rootView.findViewById(R.id.suggestion2).setBackgroundResource(R.drawable.signup_item_bg);
				rootView.findViewById(R.id.suggestion3).setBackgroundResource(R.drawable.signup_item_bg);
			}else if(checkedId==R.id.suggestion2){
				rootView.findViewById(R.id.suggestion1).setBackgroundResource(R.drawable.signup_item_bg);
				rootView.findViewById(R.id.suggestion3).setBackgroundResource(R.drawable.signup_item_bg);
			}else if(checkedId==R.id.suggestion3){
				rootView.findViewById(R.id.suggestion1).setBackgroundResource(R.drawable.signup_item_bg);
				rootView.findViewById(R.id.suggestion2).setBackgroundResource(R.drawable.signup_item_bg);
			}
        }
	}
	
}
