/*
 * Lets the user choose a custom address prefix, which is joined with a hyphen to the company
 * domain name, previews the resulting address, and sends the sign-up request. onStart reads the
 * email and domain name from the arguments and builds domainUrl, which every preview and
 * suggestion label uses after the hyphen. When the host calls updateFragment, the fragment fills
 * the suggestion radio buttons from a bundle and shows the suggestion and "already exists" panels.
 * From then on, onCheckedChanged copies a picked suggestion into the edit field, and
 * handleTextWatcher checks or unchecks a suggestion to match typed text. The views touched here
 * exist only after onAttach has stored signUpScreen and onCreateView has run.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import java.util.ArrayList;

import ms.imfusion.comm.IHttpTransactionListener;

public class SignupCustomizeDomainFragment extends BaseSignUpFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Host activity, set in onAttach; it stays null if the activity is not a NewSignUpScreen.
     */
    private NewSignUpScreen signUpScreen;
    private Button createAccountButton;
    private TextView domainTextView;
    private EditText customDomainEdit;
    private View rootView;

    /**
     * Domain name followed by the host's domain suffix, set in onStart and updateFragment; it
     * forms the part after the hyphen in previews and is the text split off suggestion labels to
     * recover their prefix.
     */
    private String domainUrl = "";
    /**
     * Set only in updateFragment and shown only inside the "already exists" message.
     */
    private String fullDomainUrl="";
    private String emailId = "";
    private String domainName = "";

    private TextView domainLabel;
    private RadioGroup radioSuggestion;
    /**
     * Replaced wholesale by the bundle's list in updateFragment and read by radio-button position
     * there.
     */
    private ArrayList suggesstions = new ArrayList<>();
    /**
     * Becomes true in updateFragment and is never reset in this class, so once set the suggestion
     * panels stay visible across view re-creation.
     */
    private boolean isDomainUrlExists = false;


    /**
     * Both panels are shown or hidden together, driven only by isDomainUrlExists.
     */
    private void updateSuggesstionVisibility(){
        if(isDomainUrlExists){
            rootView.findViewById(R.id.lyt_suggestion_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.lyt_suggestion_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.GONE);
        }
    }

    protected IHttpTransactionListener getIHttpTransactionListener(){
        // Returns the shared response handler kept in OCCache rather than a per-fragment listener.
        return OCCache.responseHandler;
    }

    @Override
    public void handleEditorListener() {
        String customDomain = customDomainEdit.getText().toString().trim();

        String errorMsg ="";

        // Only a prefix that passes OCUtility.isValidDomain triggers a request; any other input
        // ends with the validation toast below.
        if(OCUtility.isValidDomain(customDomain)){
            Utility.hideKeyboard(signUpScreen);
            signUpScreen.showProgressDialog();
            Log.w("SUS", "signup domain: "+customDomain+"-"+domainName);
            // The requested domain is the trimmed prefix, a hyphen and the domain name, so "sales"
            // with domain name "acme" sends "sales-acme"; the plain domain name is passed
            // separately. The early return skips the toast step.
            OCRequestUtility.sendOCSignUpRequest(signUpScreen, signUpScreen.getApplicationContext(), emailId, "", customDomain + '-' + domainName,domainName);
            return;
        }else{
            errorMsg = getString(R.string.domain_url_field_validation_msg);
        }

        // errorMsg is non-empty only on the invalid-prefix path, since the valid path has already
        // returned.
        if(errorMsg.trim().length()!=0){
            OCUtility.showToast(signUpScreen,errorMsg,Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void handleTextWatcher(String text) {
        // The button is null until onCreateView runs, so the preview and the enabled state are
        // updated only after the view exists.
        if(createAccountButton!=null){
            if(text!=null && text.trim().length()>0){
                createAccountButton.setEnabled(true);
                StringBuilder stringBuilder = new StringBuilder("https://");
                stringBuilder.append(text.trim()).append("-");
                stringBuilder.append(domainUrl);
                domainTextView.setText(stringBuilder);
            }else{
                createAccountButton.setEnabled(false);
                // With blank text, the button is disabled and the HTML "your domain will be"
                // prefix plus domainUrl is shown instead.
                domainTextView.setText(Html.fromHtml(signUpScreen.getString(R.string.your_will_be_domain_prefix)+ domainUrl));
            }
        }

        if(text!=null && text.trim().length()!=0){
            // A value of -1 means no suggestion is checked.
            int checkedID = radioSuggestion.getCheckedRadioButtonId();
            RadioButton checkedRadioButton=null;
            if (checkedID ==-1){
                // Select the suggestion whose prefix matches the typed text
                for(int i=0; i< radioSuggestion.getChildCount(); i++){
                    RadioButton suggestionradio =(RadioButton) radioSuggestion.getChildAt(i);
                    String domainName = suggestionradio.getText().toString().split("-"+ domainUrl)[0];
                    if(text.trim().equals(domainName)){
                        radioSuggestion.clearCheck();
                        // Checking the button fires onCheckedChanged, which writes the same prefix
                        // back into the field and highlights the button; the return ends after the
                        // first match.
                        suggestionradio.setChecked(true);
                        return;
                    }
                }
                // No suggestion matches the typed text, so nothing stays checked and there is
                // nothing more to compare.
                return;
            }
            else
                checkedRadioButton = radioSuggestion.findViewById(checkedID);


            if(checkedRadioButton!=null){
                String domainName = checkedRadioButton.getText().toString().split("-"+ domainUrl)[0];
                // Once the typed text no longer equals the checked suggestion's prefix, the check
                // is cleared. The background is reset here because clearCheck reports id -1, for
                // which onCheckedChanged finds no view and does nothing.
                if(!text.trim().equals(domainName)){
                    radioSuggestion.clearCheck();
                    checkedRadioButton.setBackgroundResource(R.drawable.signup_item_bg);
                }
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
            // On a failed cast, the trace is printed and signUpScreen stays null, so later calls
            // through it would fail.
            signUpScreen = (NewSignUpScreen) activity;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedID) {
        // A cleared group reports -1, which finds no view; isChecked skips a button that is not
        // the one now selected.
        RadioButton checkedRadioButton = rootView.findViewById(checkedID);
        if(checkedRadioButton!=null && checkedRadioButton.isChecked()){
            checkedRadioButton.setBackgroundResource(R.drawable.signup_selected_item_bg);
            String domainName = checkedRadioButton.getText().toString().split("-"+ domainUrl)[0];
            // Setting the text fires the host's text watcher, and handleTextWatcher then finds the
            // checked prefix equal to the text and leaves the selection alone; the cursor is moved
            // to the end of the new text.
            customDomainEdit.setText(domainName);
            customDomainEdit.setSelection(domainName.length());
            StringBuilder stringBuilder = new StringBuilder("https://");
            stringBuilder.append(domainName).append("-");
            stringBuilder.append(domainUrl);
            domainTextView.setText(stringBuilder);

            // Only three fixed suggestion ids exist; the two not picked get the unselected
            // background, so exactly one button looks highlighted.
            if(checkedID == R.id.suggestion1){
                rootView.findViewById(R.id.suggestion2).setBackgroundResource(R.drawable.signup_item_bg);
                rootView.findViewById(R.id.suggestion3).setBackgroundResource(R.drawable.signup_item_bg);
            }else if(checkedID == R.id.suggestion2){
                rootView.findViewById(R.id.suggestion1).setBackgroundResource(R.drawable.signup_item_bg);
                rootView.findViewById(R.id.suggestion3).setBackgroundResource(R.drawable.signup_item_bg);
            }else if(checkedID == R.id.suggestion3){
                rootView.findViewById(R.id.suggestion1).setBackgroundResource(R.drawable.signup_item_bg);
                rootView.findViewById(R.id.suggestion2).setBackgroundResource(R.drawable.signup_item_bg);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the button runs the same validation and request path as the keyboard's editor
        // action.
        if(v.getId()==R.id.create_my_account){
            handleEditorListener();
            return;
        }

        if(v.getId()==R.id.contact_us){
            // The help request is prefilled with the email taken from the arguments.
            Utility.sendContactUs(signUpScreen, emailId,"", "", "None (Sign up)", getResources().getString(R.string.str_get_help));
            return;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The keyboard is raised only for the entering transition, not when this fragment animates
        // out.
        if(enter){
            signUpScreen.showKeyboard(customDomainEdit);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.customize_domain_fragment, null);

        customDomainEdit = rootView.findViewById(R.id.custom_domain_edit_view);
        // Editor actions and text changes go to listeners held by the host screen rather than
        // being attached by this fragment.
        customDomainEdit.setOnEditorActionListener(signUpScreen.editorActionListener);
        customDomainEdit.addTextChangedListener(signUpScreen.textWatcher);

        createAccountButton = rootView.findViewById(R.id.create_my_account);
        createAccountButton.setOnClickListener(this);
        domainTextView = rootView.findViewById(R.id.custom_domain_txt);

        TextView contactUs = rootView.findViewById(R.id.contact_us);
        contactUs.setText(Html.fromHtml(getResources().getString(R.string.signup_help_string)));
        UiUtility.createImagewithTextButton(signUpScreen, createAccountButton, R.string.create_my_accnt_txt, R.drawable.tick_mark);
        Utility.setSpaceFilter(customDomainEdit);
        AnalyticsUtility.sendScreenNameForSignUp("a_customize_domain", signUpScreen.getDomainUrl());
        domainLabel = rootView.findViewById(R.id.domain_label);
        radioSuggestion = rootView.findViewById(R.id.radioSuggestion);
        rootView.findViewById(R.id.contact_us).setOnClickListener(this);
        radioSuggestion.setOnCheckedChangeListener(this);
        // On first creation the flag is false, so both suggestion panels start hidden until
        // updateFragment runs.
        updateSuggesstionVisibility();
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
        // onStart runs every time the fragment becomes visible, so the values and the preview are
        // rebuilt from the arguments and from whatever text the field still holds.
        Bundle extras = getArguments();
        if(extras!=null){
            emailId = extras.getString("emailId");
            domainName = extras.getString("domainName");
            // For example, domain name "acme" plus the host's suffix forms domainUrl, which later
            // follows the typed prefix and a hyphen.
            domainUrl = domainName + signUpScreen.getDomainUrl();
            if(customDomainEdit.getText().toString().length()==0){
                domainTextView.setText(Html.fromHtml(signUpScreen.getString(R.string.your_will_be_domain_prefix)+ domainUrl));
            }else{
                // A prefix kept from before enables the button at once, so the user does not have
                // to type again.
                createAccountButton.setEnabled(true);
                StringBuilder stringBuilder = new StringBuilder("https://");
                stringBuilder.append(customDomainEdit.getText().toString().trim()).append("-");
                stringBuilder.append(domainUrl);
                domainTextView.setText(stringBuilder);
            }
        }
    }

    @Override
    public void showFragment() {
        AnalyticsUtility.sendScreenNameForSignUp("a_customize_domain", signUpScreen.getDomainUrl());

    }

    public void updateFragment(Bundle inBundle){
        // The flag is set before the null check, so updateSuggesstionVisibility at the end shows
        // both panels in either branch.
        isDomainUrlExists = true;
        if(inBundle!=null){
            emailId = inBundle.getString("emailId");
            fullDomainUrl = inBundle.getString("domainURL") + signUpScreen.getDomainUrl();
            // Rebuilt from the domainName field taken from the arguments, not from the bundle's
            // "domainURL", which feeds only fullDomainUrl.
            domainUrl = domainName + signUpScreen.getDomainUrl();
            if(customDomainEdit.getText()==null || customDomainEdit.getText().length()<=0){
                customDomainEdit.setText("");

                StringBuilder stringBuilder = new StringBuilder("https://-");
                stringBuilder.append(domainUrl);
                domainTextView.setText(stringBuilder);
            }else{
                StringBuilder stringBuilder = new StringBuilder("https://");
                stringBuilder.append(customDomainEdit.getText().toString()).append("-");
                stringBuilder.append(domainUrl);
                domainTextView.setText(stringBuilder);
            }
            rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.VISIBLE);
            // The taken address is wrapped in single quotes and formatted into the error message.
            domainLabel.setText(String.format(getResources().getString(R.string.err_domain_txt), "'"+fullDomainUrl+"'"));
            suggesstions = inBundle.getStringArrayList("suggesstions");
            // Each radio child takes the suggestion at its own index, so the bundle list must be
            // non-null and at least as long as the child count, or get throws.
            for(int i =0; i<radioSuggestion.getChildCount();i++){
                RadioButton suggestionradio =(RadioButton) radioSuggestion.getChildAt(i);
                // This label format is what handleTextWatcher and onCheckedChanged split on to
                // recover the prefix.
                suggestionradio.setText(suggesstions.get(i)+"-"+domainUrl);

            }
        }else{
            rootView.findViewById(R.id.domain_already_exists_layout).setVisibility(View.GONE);
        }
        updateSuggesstionVisibility();
    }

}
