/*
 * Shows a sign-up step that lists the domains an email already belongs to, and lets the user pick
 * one for login, create a new domain or ask for help. The fragment works through its host
 * NewSignUpScreen, set in onAttach, whose existsDomainUrlWithDetail list backs the adapter and
 * supplies the chosen domain_url. onStart reads the email and domain names from the arguments and
 * sets the view state again on every start. The login button then sends a forgot-password request
 * for the selected domain with the host passed as context and listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.officechat.R;
import com.ms.officechat.util.OCRequestUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class SignupExistsDomainFragment extends BaseSignUpFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private View rootView;
	/**
	 * Plain domain names from the arguments; onStart replaces the list and onItemClick indexes it.
	 */
	private ArrayList domains = new ArrayList();
	private DomainListAdapter domainAdapter;
	private EmptyRecyclerView domainList;
	private TextView emailText;
	
	private Button createDomainButton;
	private TextView contactUsText;

	/**
	 * Host activity, set in onAttach only when the cast succeeds; every other method here
	 * dereferences it.
	 */
	private NewSignUpScreen signUpScreen;
	private String email = "";
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		signUpScreen.hideKeyboard();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is only logged, which leaves signUpScreen unset.
			signUpScreen = (NewSignUpScreen)activity;
			signUpScreen.hideKeyboard();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}
	}	


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.create_new_domain) {
			signUpScreen.addDomainFragment();
		}else if(v.getId() == R.id.login_btn) {
			// lastCheckedPosition of -1 means no row is selected, so a toast asks for a choice and
			// no request is sent.
			if (domainAdapter.lastCheckedPosition==-1) {
				Toast.makeText(signUpScreen, getString(R.string.str_domain_selection_error), Toast.LENGTH_LONG).show();
			}else{
				signUpScreen.showProgressDialog();
				// The adapter position indexes the host's existsDomainUrlWithDetail list, whose
				// entries are maps. Its domain_url value is stored on the host before the request
				// goes out.
				signUpScreen.domainUrlForLogin= ((HashMap)signUpScreen.existsDomainUrlWithDetail.get(domainAdapter.lastCheckedPosition)).get("domain_url").toString(); 
				OCRequestUtility.sendOCForgotPasswordRequest(signUpScreen, signUpScreen, email,signUpScreen.domainUrlForLogin);
			}
		}
		else if(v.getId() == R.id.contact_us) {
			Utility.sendContactUs(signUpScreen, email, "",  "","None (Sign up)", getResources().getString(R.string.str_get_help));
		}

	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		signUpScreen.hideKeyboard();
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		rootView = inflater.inflate(R.layout.exist_domain_fragment, null);
		LinearLayout listLayout = rootView.findViewById(R.id.list_layout);
		domainList = rootView.findViewById(R.id.list);
		domainList.setLayoutManager(new LinearLayoutManager(signUpScreen));
		// A zero change duration removes the change animation, so updated rows redraw in place.
		domainList.getItemAnimator().setChangeDuration(0);
		createDomainButton=rootView.findViewById(R.id.create_new_domain);
		Button loginButton=rootView.findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		createDomainButton.setOnClickListener(SignupExistsDomainFragment.this);
		emailText=rootView.findViewById(R.id.email);
		contactUsText=rootView.findViewById(R.id.contact_us);
		contactUsText.setOnClickListener(this);
		AnalyticsUtility.sendScreenNameForSignUp("a_already_part_of_domains", signUpScreen.getDomainUrl());
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The name comes from the arguments' list by position, not from the adapter's detail list,
		// and opens the login screen for that domain.
		String domainName = (String) domains.get(position);
		signUpScreen.showLoginScreen(domainName,false);
	}


	@Override
	public void onPause() {
		super.onPause();
		signUpScreen.hideKeyboard();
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
			email = bundle.getString("emailId");
			// The arguments must carry existDomainList, because its size is read just below.
			domains = bundle.getStringArrayList("existDomainList");
			emailText.setText(Html.fromHtml(String.format(getResources().getString(R.string.email_already_exists),email)));
			
			// Three or more domains hide the create button and its divider, and the help text
			// switches to the still-create message. Fewer domains show both. Example: with two
			// domains the create button stays visible.
			if(domains.size()>=3){
				createDomainButton.setVisibility(View.GONE);
				rootView.findViewById(R.id.or_view).setVisibility(View.GONE);
				contactUsText.setText(Html.fromHtml(getResources().getString(R.string.str_still_create_new_domain)));
				// The tag records which string resource the help text currently holds.
				contactUsText.setTag(R.string.str_still_create_new_domain);
			}else{
				contactUsText.setText(Html.fromHtml(getResources().getString(R.string.signup_help_string)));
				contactUsText.setTag(R.string.signup_help_string);
				createDomainButton.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.or_view).setVisibility(View.VISIBLE);
			}
			// The adapter is created once over the host's list; later starts only notify it of
			// changes.
			if (domainAdapter == null) {
				domainAdapter = new DomainListAdapter(signUpScreen,signUpScreen.existsDomainUrlWithDetail);
				domainList.setAdapter(domainAdapter);
				UiUtility.setListViewHeightBasedOnChildren(domainList);
			} else {
				domainAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sends the same screen-name analytics event that onCreateView sends.
	 */
	@Override
	public void showFragment() {
		//send analytics for signup existing domains screen
		AnalyticsUtility.sendScreenNameForSignUp("a_already_part_of_domains", signUpScreen.getDomainUrl());		
	}
}
