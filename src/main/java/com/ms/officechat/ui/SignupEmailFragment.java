/*
 * First sign-up step: collects an email address and acceptance of the terms, then asks the server
 * whether a domain is available for that email. The next button is enabled only while the email is
 * valid and the checkbox is checked, a rule recomputed both in handleTextWatcher, which the host's
 * watcher feeds, and in onCheckedChanged. handleEditorListener, reached from the editor action or
 * the next button, checks the input again before showing progress and sending the request.
 * getEmailId gives the host the raw field text.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

public class SignupEmailFragment extends BaseSignUpFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private NewSignUpScreen signUpScreen;
    private TextInputEditText emailField;
    private Button nextButton;
    private View rootView;
    private TextView contactUsText;
    private CheckBox agreeCheckBox;

    /**
     * Returns the untrimmed field text; it needs onCreateView to have run, since emailField is
     * null before that.
     */
    public String getEmailId(){
        return emailField.getText().toString();
    }

    @Override
    public void handleEditorListener() {
        String emailId = emailField.getText().toString().trim();
        Log.w("SUS","ID:"+emailId);
        String errorMsg = "";
        // Checks run in order (empty, then format, then terms), so only the first failure is
        // shown; for example, a blank field reports the "enter email" message even if the box is
        // unchecked.
        if(TextUtils.isEmpty(emailId)){
            errorMsg = getString(R.string.str_enter_email);
        } else if(!Utility.isValidEmail(emailId)) {
            errorMsg = getString(R.string.str_enter_valid_email);
        } else if(!agreeCheckBox.isChecked()){
            errorMsg = getString(R.string.agree_terms_prompt_str);
        } else {
            Utility.hideKeyboard(signUpScreen);
            // The screen-name event is sent only once the input passes, just before the
            // availability request.
            signUpScreen.showProgressDialog();
            AnalyticsUtility.sendScreenNameForSignUp("a_signup", signUpScreen.getDomainUrl());
            OCRequestUtility.sendOCSignUpDomainAvailableRequest(signUpScreen, signUpScreen.getApplicationContext(), emailId, false);
            return;
        }

        // A non-empty message exists only on the failure paths, because the success path has
        // already returned.
        if(errorMsg.trim().length()!=0){
            OCUtility.showToast(signUpScreen,errorMsg,Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void handleTextWatcher(String text) {
        if(nextButton!=null){
            // The text is checked untrimmed here, while handleEditorListener trims before
            // validating, so both rules must agree for the button to match what a submit would
            // accept.
            if(text!=null && text.length()>0){
                if(Utility.isValidEmail(text) && agreeCheckBox.isChecked()){
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                }
            }else{
                nextButton.setEnabled(false);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            signUpScreen = (NewSignUpScreen) activity;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Same enable rule as handleTextWatcher, with the checkbox state taken from the event's
        // own button and the email read back through getEmailId.
        if(Utility.isValidEmail(getEmailId()) && compoundButton.isChecked()){
            nextButton.setEnabled(true);
        }else{
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.next){
            handleEditorListener();
            return;
        }

        if(v.getId()==R.id.contact_us){
            // The help request is prefilled with the untrimmed text currently in the email field.
            Utility.sendContactUs(signUpScreen, emailField.getText().toString(), "", "", "None (Sign up)", getResources().getString(R.string.str_get_help));
            return;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The keyboard is raised only for the entering transition.
        if(enter){
            signUpScreen.showKeyboard(emailField);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.email_fragment, null);
        emailField = rootView.findViewById(R.id.userid_edit);
        // Editor actions and text changes go to listeners held by the host screen rather than
        // being attached by this fragment.
        emailField.setOnEditorActionListener(signUpScreen.editorActionListener);
        emailField.addTextChangedListener(signUpScreen.textWatcher);
        // The email variation sets the keyboard layout for addresses; it does not validate the
        // text.
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        nextButton = rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        rootView.findViewById(R.id.contact_us).setOnClickListener(this);

        agreeCheckBox = rootView.findViewById(R.id.agree_check_box);
        agreeCheckBox.setOnCheckedChangeListener(this);
        // The host screen makes the terms and privacy text in the policy layout into links.
        signUpScreen.linkifyText((LinearLayout)rootView.findViewById(R.id.policy_layout), (TextView)rootView.findViewById(R.id.privacy_text));


        contactUsText = rootView.findViewById(R.id.contact_us);
        contactUsText.setOnClickListener(this);
        // The help string is parsed as HTML, and taps on it go to onClick, which starts the
        // contact-us request.
        contactUsText.setText(Html.fromHtml(getResources().getString(R.string.signup_help_string)));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        signUpScreen.showKeyboard(emailField);
    }
}
