/*
 * Shows which existing domain the email already belongs to and who its admin is, and offers to
 * create a new domain instead. onStart takes the first entry of the host's
 * existsDomainUrlWithDetail list, a map read with the keys "admin" and "domain_url", and fills the
 * address and contact-admin texts. The create button hands control back to the host through
 * addDomainCreateFragment, and onItemClick opens the host's login screen for the domain at the
 * clicked position. The keyboard is hidden at attach, activity creation, animation and resume.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ms.engage.utils.AnalyticsUtility;
import com.ms.officechat.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Sign-up step shown when the user's domain is already in use. */
public class SignupDomainAllreadyInUseFragment extends BaseSignUpFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private NewSignUpScreen signUpScreen;
    private View rootView;
    private TextView contactAdminText;
    /**
     * onItemClick reads this list by the clicked position, so a position must be within its size.
     */
    private ArrayList domainList = new ArrayList();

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
            // Hidden only after a successful cast, since the call goes through signUpScreen.
            signUpScreen.hideKeyboard();
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Invoked when any of the view items is clicked.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.create_new_domain){
            // The host decides which fragment to show next; this fragment does not remove itself.
            signUpScreen.addDomainCreateFragment();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        signUpScreen.hideKeyboard();
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.domain_alreay_inuse_fragment, null);

        Button createDomainButton = rootView.findViewById(R.id.create_new_domain);
        createDomainButton.setOnClickListener(this);

        contactAdminText = rootView.findViewById(R.id.str_contact_admin);

        TextView contactUs = rootView.findViewById(R.id.contact_us);
        contactUs.setText(Html.fromHtml(getResources().getString(R.string.signup_help_string)));
        return rootView;
    }


    /**
     * Executed when a domain item is clicked; opens the login screen for it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String domainUrl = (String) domainList.get(position);
        // The second argument passed to showLoginScreen is always false from this screen.
        signUpScreen.showLoginScreen(domainUrl, false);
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
            String emailId = extras.getString("emailId");

            // Only the first entry is read, so a non-null list must hold at least one map with
            // both keys, or get(0) or toString throws.
            if(signUpScreen.existsDomainUrlWithDetail!=null){
                String admin = ((HashMap)signUpScreen.existsDomainUrlWithDetail.get(0)).get("admin").toString();
                String domain_url = ((HashMap)signUpScreen.existsDomainUrlWithDetail.get(0)).get("domain_url").toString();
                ((TextView)rootView.findViewById(R.id.txt_email)).setText(domain_url);

                // The admin value is formatted into the string resource and then parsed as HTML.
                contactAdminText.setText(Html.fromHtml(String.format(getResources().getString(R.string.str_contact_admin), admin)));
            }
        }
    }

    @Override
    public void showFragment() {
        AnalyticsUtility.sendScreenNameForSignUp("a_already_part_of_domains", signUpScreen.getDomainUrl());
    }

}
