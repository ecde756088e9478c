/*
 * Sign-up step that lists the existing domains an email already belongs to, taken from the host's
 * existsDomainUrlWithDetail. onAttach binds the host NewSignUpScreen, and every later callback
 * relies on it. onCreateView wires the buttons. onStart reads the email from arguments and creates
 * the adapter once. Logging in takes the adapter's checked row, looks up its "domain_url", stores
 * it as the host's domainUrlForLogin and sends a forgot-password request for that email and URL.
 * The keyboard is hidden on attach, activity creation, resume and every transition animation.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.officechat.R;
import com.ms.officechat.util.OCRequestUtility;


public class SignupAlreadyPartOfDomainFragment extends BaseSignUpFragment implements View.OnClickListener {

    private View rootView;

    private String email = "";

    private EmptyRecyclerView domainList;

    private Button createDomainButton;

    private NewSignUpScreen signUpScreen;

    private DomainListAdapter adapter;

    private TextView helpText;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        signUpScreen.hideKeyboard();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The fragment expects a NewSignUpScreen host; a failed cast is only printed.
            signUpScreen = (NewSignUpScreen) activity;
            signUpScreen.hideKeyboard();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_new_domain) {
            signUpScreen.addDomainCreateFragment();
        } else if (v.getId() == R.id.login_btn) {
            // -1 means no domain row is checked, so a toast asks for a selection instead of
            // sending a request.
            if (adapter.lastCheckedPosition == -1) {
                Toast.makeText(signUpScreen, getString(R.string.str_domain_selection_error), Toast.LENGTH_LONG).show();
            } else {
                signUpScreen.showProgressDialog();
                // The checked position indexes the same list the adapter was built from, so its
                // map supplies the "domain_url" of the chosen row.
                String url = signUpScreen.existsDomainUrlWithDetail.get(adapter.lastCheckedPosition).get("domain_url").toString();
                signUpScreen.domainUrlForLogin = url;
                OCRequestUtility.sendOCForgotPasswordRequest(signUpScreen,
                        signUpScreen, email, url);

            }
        } else if (v.getId() == R.id.contact_us) {
            Utility.sendContactUs(signUpScreen, email, "", "", "None (Sign up)", getResources().getString(R.string.str_get_help));
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        signUpScreen.hideKeyboard();
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent means the root's layout parameters from XML are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.partof_domain_fragment, null);
        domainList = rootView.findViewById(R.id.list);
        domainList.setLayoutManager(new LinearLayoutManager(signUpScreen));
        // A zero change duration lets checked-state updates redraw at once, without the default
        // change animation.
        domainList.getItemAnimator().setChangeDuration(0L);
        createDomainButton = (Button) rootView.findViewById(R.id.create_new_domain);
        Button loginButton = (Button) rootView.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        createDomainButton.setOnClickListener(this);

        helpText = rootView.findViewById(R.id.contact_us);
        helpText.setText(Html.fromHtml(getResources().getString(R.string.signup_help_string)));
        helpText.setOnClickListener(this);

        // Exactly one domain selects the singular heading; any other count uses the plural.
        if (signUpScreen.existsDomainUrlWithDetail.size() == 1) {
            TextView txt = rootView.findViewById(R.id.txt_active_domain_part);
            txt.setText(getResources().getString(R.string.str_active_domain_part));
        } else {
            TextView txt = rootView.findViewById(R.id.txt_active_domain_part);
            txt.setText(getResources().getString(R.string.str_active_domains_part));
        }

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
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The email is set only when arguments exist. Otherwise it stays empty, and the
            // adapter and buttons are not set up.
            email = bundle.getString("emailId");
            createDomainButton.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.or_view).setVisibility(View.VISIBLE);

            // The adapter is built once and its list height is adjusted only then. Later starts
            // just refresh the existing rows.
            if (adapter == null) {
                adapter = new DomainListAdapter(signUpScreen, signUpScreen.existsDomainUrlWithDetail);
                adapter.setAlreadyPartScreenFlag();
                domainList.setAdapter(adapter);
                UiUtility.setListViewHeightBasedOnChildren(domainList);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void showFragment() {
        AnalyticsUtility.sendScreenNameForSignUp("a_already_part_of_domains", signUpScreen.getDomainUrl());
    }

}
