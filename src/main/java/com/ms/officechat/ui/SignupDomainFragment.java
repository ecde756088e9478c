/*
 * Offers sign-up with the company's default domain and a link to customize it instead. onStart
 * reads the domain name and email from the arguments and previews the address as the https string,
 * the domain name and the host's domain suffix. The create button sends the sign-up request with
 * the plain domain name, while the customize text carries a SignupDomainSpan built with this
 * fragment. Each step that shows the fragment hides the keyboard, since there is no text input
 * here.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.officechat.R;
import com.ms.officechat.util.OCRequestUtility;

public class SignupDomainFragment extends BaseSignUpFragment implements View.OnClickListener {

    private Button createButton;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach the host
     * through this fragment.
     */
    NewSignUpScreen signUpScreen;
    private View rootView;
    private String domainName = "";
    private TextView domainTextView;
    private String emailId = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        signUpScreen.hideKeyboard();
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

    /**
     * Executed when the create account button is clicked; signs up with the default domain.
     */
    @Override
    public void onClick(View v) {
        // No view id is checked, so any click that reaches this listener starts sign-up; the
        // progress dialog is shown before the request goes out.
        signUpScreen.showProgressDialog();
        Log.w("SUS", "signup domain: "+domainName);
        AnalyticsUtility.sendEventOnScreenForSignUp("a_default_email_domain_available", "signup", "signup_action", "signup_with_default_domain", signUpScreen.getDomainUrl());

        // Unlike the customize step, the requested domain here is the domain name alone, with no
        // prefix and hyphen, and it is passed in both domain arguments.
        OCRequestUtility.sendOCSignUpRequest(signUpScreen, signUpScreen.getApplicationContext(), emailId, "", domainName,domainName);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        signUpScreen.hideKeyboard();
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.domain_fragment, null);

        createButton = rootView.findViewById(R.id.create_my_account);
        UiUtility.createImagewithTextButton(signUpScreen, createButton, R.string.create_my_accnt_txt, R.drawable.tick_mark);
        createButton.setOnClickListener(this);
        signUpScreen.linkifyContactUs((TextView) rootView.findViewById(R.id.contact_us));
        domainTextView = rootView.findViewById(R.id.domain_url);

        String customDomainText = getString(R.string.custom_domain_url_txt);
        SpannableString customDomainSpannable = new SpannableString(customDomainText);
        SignupDomainSpan signupDomainSpan = new SignupDomainSpan(this);
        // The span covers the whole customize text, so a tap anywhere on it goes to
        // SignupDomainSpan.
        customDomainSpannable.setSpan(signupDomainSpan, 0, customDomainSpannable.length(), 0);
        TextView customDomainViw = rootView.findViewById(R.id.customize_domain_url);
        customDomainViw.setText(customDomainSpannable);
        // A LinkMovementMethod is needed for the TextView to pass taps to clickable spans.
        customDomainViw.setMovementMethod(LinkMovementMethod.getInstance());
        AnalyticsUtility.sendScreenNameForSignUp("a_default_email_domain_available", signUpScreen.getDomainUrl());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        signUpScreen.hideKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle extras = getArguments();
        if(extras!=null){
            domainName = extras.getString("domainName");
            emailId = extras.getString("emailId");
            // For example, domain name "acme" shows as the https string followed by "acme" and the
            // host's suffix; until onStart the view shows its layout text.
            domainTextView.setText(getResources().getString(R.string.str_https) + domainName + signUpScreen.getDomainUrl());
        }
    }

    @Override
    public void showFragment() {
        AnalyticsUtility.sendScreenNameForSignUp("a_default_email_domain_available", signUpScreen.getDomainUrl());
    }
}
