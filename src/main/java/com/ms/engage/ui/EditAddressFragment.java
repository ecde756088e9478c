/*
 * Edits a profile's postal addresses as one card per address and turns the cards back into JSON
 * object strings for saving. onStart picks the source, either the profile field named by the
 * "subkey" argument, whose subFieldsList holds one field list per address, or the profile's
 * newAddresses. It binds each address to a card once per view and wires the type, state and
 * country pickers, and the header's add button reaches onClick, which appends a blank card shaped
 * by addressTemplate, the first address. getData reads every card back by view position, validates
 * it, and mirrors the result into updatedData and the subfield, while restoreData puts back the
 * copy of the subfield taken in onStart. The cards, addressList, addressTemplate and subField are
 * shared by these steps, so onStart has to run before getData or restoreData.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.NewAddress;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Implements View.OnClickListener so that the header bar's add action, registered with this
 * fragment in onStart, is handled by onClick.
 */
public class EditAddressFragment extends BaseEditProfileFragment implements View.OnClickListener {
	public static String TAG="EditAddressFragment";
	View rootView;
	LinearLayout addressContainer;
	/**
	 * Addresses bound into cards, as NewAddress objects. onStart fills it from the subfield lists
	 * or from a copy of the profile's newAddresses, and removing a bound card shrinks it; cards
	 * from the add button are never put here.
	 */
	ArrayList addressList = new ArrayList();
	/**
	 * First entry of addressList. Its field list decides which fields a new card gets and which
	 * fields getData reads, and getData overwrites its values card by card.
	 */
	NewAddress addressTemplate;
	/**
	 * Number of cards: taken from addressList before binding and from the container in getData.
	 */
	int childCount;
	/**
	 * Rebuilt on each getData call with a detached copy of every address that was emitted, or one
	 * blank address when none was.
	 */
	public ArrayList updatedData = new ArrayList();
	/**
	 * Stays -1 unless the subfield gives a non-zero limit. It is then passed to
	 * setInputLengthFilter for the text fields of bound cards.
	 */
	int charLimit = -1;
	KeyValue subField;//object created to check for subfields
	/**
	 * hasSubKey and isFromSection choose the header's confirm button. isPrivate is copied from the
	 * subfield in onStart and written as the private flag of every field by getData. needsBind is
	 * raised in onCreateView and cleared once the cards are bound.
	 */
	boolean hasSubKey,isPrivate,needsBind = false,isFromSection=false;
	String currentCountryKey="";
	/**
	 * currentCountryKey, stateIndex and currentIndex track the card and state field being bound or
	 * added; resetStateField reads currentIndex and stateIndex to find its field.
	 */
	int stateIndex = -1,currentIndex=-1;
	SwitchCompat privateSwitch;
	View infoIcon,infoLayout;

	// Clears the state of the current address and rebinds the state field for the given country
	static void resetStateField(EditAddressFragment fragment, String countryKey, View item) {
		// Both indexes must already point at a bound address and its state field, as set during
		// binding in onStart. The stored value is cleared before the field is redrawn.
		KeyValue kvData = ((NewAddress)fragment.addressList.get(fragment.currentIndex)).addresslist.get(fragment.stateIndex);
		kvData.value = "";
		TextInputLayout til = item.findViewById(R.id.addr_state);

		// Mandatory fields get a red asterisk appended in the HTML hint. For example, label "City"
		// with mandatory true shows City followed by a red *. Every field below builds its hint
		// the same way.
		String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
		til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

		// With a country, the text is the state name looked up for the stored value, and the tag
		// holds its code from findStateCode; without one, the raw value is shown.
		if(!countryKey.isEmpty()) {
			String stateName = Utility.getStateName(kvData.value, countryKey);
			til.getEditText().setText(stateName);
			til.setTag( fragment.findStateCode( countryKey, stateName));
		} else {
			til.getEditText().setText(kvData.value);
		}
		// The field cannot take focus, so no keyboard opens. The arrow icon and the click listener
		// turn it into a picker.
		til.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow, 0);
		til.getEditText().addTextChangedListener(fragment.textWatcher);
		til.setEnabled(kvData.editable);
		til.getEditText().setFocusable(false);
		til.getEditText().setOnClickListener(view -> {
			StateListBottomSheetFragment stateFragment = new StateListBottomSheetFragment();
			stateFragment.setSelectedCountry( countryKey, true);

			stateFragment.setStateSelectionListener(position -> {
				int selectedPosition = position;

				// The first '|' segment of the state list is dropped so picker positions line up
				// with the remaining segments. For a list "X|A:B|C:D", position 1 selects "C:D"
				// and the stored value becomes "D", the trimmed text after the colon.
				String[] allStates = Utility.getStatesByCountryName(stateFragment.getSelectedCountry()).split("\\|");
				allStates = Arrays.copyOfRange( allStates, 1, allStates.length);

				String[] selectedState = allStates[selectedPosition].split( ":");
				kvData.value = selectedState[1].trim();

				String stateName = Utility.getStateName(kvData.value, countryKey);
				til.getEditText().setText(stateName);
				til.setTag( fragment.findStateCode( countryKey, stateName));
			});
			stateFragment.show(fragment.getChildFragmentManager(),"BSDialogFragment");
		});
		til.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Reacts only to a view whose id is image_action_btn and whose tag equals the add drawable
		// id, the same id handed to the header bar in onStart.
		if(v.getId()==R.id.image_action_btn && (int)v.getTag()==R.drawable.action_add){
			isDirty = true;
			// The new card works on a fresh field list copied from the template, so its values
			// never reach addressList. getData later reads them back from the views.
			NewAddress tempData = createEmptyAddress();

			CardView item = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.address_edit_item, null, false);
			for(int j=0;j<tempData.addresslist.size();j++){
				KeyValue kvData = tempData.addresslist.get(j);
				if(kvData.key.equalsIgnoreCase("address_type")){
					TextInputLayout til = item.findViewById(R.id.addr_type);

					String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
					til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

					// A new card starts with the type Home, the same default that bound addresses
					// with an empty type receive.
					kvData.value = "Home";
					til.getEditText().setText(kvData.value);

					til.setEnabled(kvData.editable);
					til.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow, 0);
					til.getEditText().setFocusable(false);
					til.getEditText().setOnClickListener(view -> {
						AddressTypeBottomSheetFragment typeFragment = new AddressTypeBottomSheetFragment();

						// Preselects the picker. A digits-only value goes through
						// getAddressTypeIndex, with -1 falling back to 0; other text is passed as
						// a custom string; an empty value selects position 0.
						if( !TextUtils.isEmpty( kvData.value)) {
							if (TextUtils.isDigitsOnly( kvData.value)) {
								int index = Utility.getAddressTypeIndex(kvData.value);
								index = index == -1 ? 0 : index;
								typeFragment.setSelectedIndex(index);
							} else {
								typeFragment.setSelectedCustomString( kvData.value);
							}
						}else
						{
							typeFragment.setSelectedIndex( 0);
						}

						// Positions 0 to 2 are the fixed types and position 3 takes the picker's
						// custom text. Any other position shows blank text and leaves the value
						// unchanged.
						typeFragment.setAddressTypeSelectionListener(position -> {
							String type = "";
							switch (position) {
								case 0: {
									kvData.value = "Home";
									type = "Home";
								}
								break;
								case 1: {
									kvData.value = "Office";
									type = "Office";
								}
								break;
								case 2: {
									kvData.value = "Other";
									type = "Other";
								}
								break;
								case 3: {
									kvData.value = typeFragment.getCustomData();
									type = typeFragment.getCustomData();
								}
								break;
							}
							til.getEditText().setText( type);
						});
						typeFragment.show(getChildFragmentManager(),"BSDialogFragment");
					});(til).setVisibility(View.VISIBLE);
				}else if(kvData.key.equalsIgnoreCase("address_line_1")){
					TextInputLayout til = item.findViewById(R.id.addr_line1);

					String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
					til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

					kvData.value = "";
					(til).setVisibility(View.VISIBLE);
			 		til.requestFocus();

				}else if(kvData.key.equalsIgnoreCase("address_line_2")){
					TextInputLayout til = item.findViewById(R.id.addr_line2);

					String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
					til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

					kvData.value = "";
					(til).setVisibility(View.VISIBLE);
				}else if(kvData.key.equalsIgnoreCase("city")){
					TextInputLayout til = item.findViewById(R.id.addr_city);

					String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
					til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

					kvData.value = "";
					(til).setVisibility(View.VISIBLE);
				}else if(kvData.key.equalsIgnoreCase("state")){
					// stateIndex is recorded for resetStateField. The state picker reads the
					// country from position 6 of the field list, so the template must keep the
					// country at that position.
					stateIndex = j;
					TextInputLayout til = item.findViewById(R.id.addr_state);

					String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
					til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

					if(!TextUtils.isEmpty(kvData.value))
						til.getEditText().setText(kvData.value);

					til.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow, 0);
					til.getEditText().addTextChangedListener(textWatcher);

					til.setEnabled(kvData.editable);
					til.getEditText().setFocusable(false);
					til.getEditText().setOnClickListener(view -> {
						StateListBottomSheetFragment stateFragment = new StateListBottomSheetFragment();

						KeyValue countryKV = tempData.addresslist.get(6);
						stateFragment.setSelectedCountry( countryKV.value, true);

						stateFragment.setStateSelectionListener(position -> {
							int selectedPosition = position;

							String[] allStates = Utility.getStatesByCountryName(stateFragment.getSelectedCountry()).split("\\|");
							allStates = Arrays.copyOfRange( allStates, 1, allStates.length);

							String[] selectedState = allStates[selectedPosition].split( ":");
							kvData.value = selectedState[1].trim();

							String stateName = Utility.getStateName(kvData.value, countryKV.value);
							til.getEditText().setText(stateName);
							til.setTag( findStateCode( countryKV.value, stateName));
						});
						stateFragment.show(getChildFragmentManager(),"BSDialogFragment");
					});(til).setVisibility(View.VISIBLE);
				}else if(kvData.key.equalsIgnoreCase("zip")){
					TextInputLayout til = item.findViewById(R.id.addr_zip);

					String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
					til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

					kvData.value = "";
					(til).setVisibility(View.VISIBLE);
				}else if(kvData.key.equalsIgnoreCase("country")){
					TextInputLayout til = item.findViewById(R.id.addr_country);

					String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
					til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

					if(!TextUtils.isEmpty(kvData.value))
						til.getEditText().setText(Utility.getCountryName(kvData.value));
					else{
						// An empty country defaults to the key "US", and currentCountryKey follows
						// the country as it is set or picked.
						kvData.value="US";
						til.getEditText().setText(Utility.getCountryName(kvData.value));
					}

					til.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow, 0);
					til.getEditText().addTextChangedListener(textWatcher);
					til.setEnabled(kvData.editable);

					til.getEditText().setFocusable(false);
					currentCountryKey = kvData.value;
					til.getEditText().setOnClickListener(view -> {
						CountryListBottomSheetFragment countryFragment = new CountryListBottomSheetFragment();

						if( !TextUtils.isEmpty( kvData.value))
							countryFragment.setSelectedCountry(kvData.value);
						// Picking a country stores the key found for the picked position and
						// clears the state's text and tag, since a state chosen for the old
						// country would no longer match.
						countryFragment.setCountrySelectionListener(position -> {
							int selectedPosition = position;
							kvData.value = Utility.getCountryKey( selectedPosition);

							TextInputLayout builder = item.findViewById(R.id.addr_state);
							builder.getEditText().setText("");
							builder.setTag("");

							currentCountryKey = kvData.value;
							til.getEditText().setText(Utility.getCountryName(kvData.value));
						});
						countryFragment.show(getChildFragmentManager(),"BSDialogFragment");
					});(til).setVisibility(View.VISIBLE);
				}else if(kvData.key.equalsIgnoreCase("primary_address")) {
					SwitchCompat switchBtn = item.findViewById( R.id.switchBtn);
					switchBtn.setChecked(false);
					// Checking this switch first clears the primary switch on every card in the
					// container, including this one. It then sets this switch back and stores "1",
					// or "" when unchecked.
					switchBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
						if(isChecked) {
							uncheckAllPrimary(this);
						}
						kvData.value = isChecked? "1" : "";
						switchBtn.setChecked( isChecked);
					});
				}
			}
			// Passing -1 leaves the card untagged, so removing it drops only the view.
			setupRemoveButton( item, addressContainer, -1);

			// The new card is appended after every existing card.
			addressContainer.addView(item, addressContainer.getChildCount());
		}
	}

	/**
	 * Unchecks the primary switch of every card in the container, bound and new alike. Each card's
	 * own listener then records the cleared value in its field.
	 */
	static void uncheckAllPrimary(EditAddressFragment fragment) {
		for (int j=0;j<fragment.addressContainer.getChildCount();j++) {
			View item = fragment.addressContainer.getChildAt( j);
			SwitchCompat switchBtn = item.findViewById( R.id.switchBtn);
			switchBtn.setChecked( false);
		}
	}

	/**
	 * Wires a card's remove control. index is the card's position in addressList, or -1 for a card
	 * added with the add button.
	 */
	private void setupRemoveButton(CardView item, LinearLayout addressContainer, int index) {
		if(index != -1) {
			item.setTag( index);
		}
		// The entry is captured now rather than looked up by index on removal, so removing earlier
		// cards cannot shift which address this card drops.
		Object address = index != -1 ? addressList.get( index) : null;

		(item.findViewById( R.id.remove)).setOnClickListener( view -> {
			// The last remaining card cannot be removed; a toast says so instead.
			if(addressContainer.getChildCount() > 1) {
					CustomAlert alert = CustomAlert.newInstance(getString( R.string.are_you_sure_delete), view.getContext());
					if (alert.getDialog() != null) {
						alert.getDialog().dismiss();
					}
				alert.setCancelPreText(view.getContext().getString(R.string.cancel));
				alert.setOkPreText(view.getContext().getString(R.string.yes));
				alert.setPositiveOnClickListener(okView -> {
					alert.dismiss();

					// Confirming marks the form dirty and detaches the card from its parent. For a
					// tagged card, it also removes the captured address from addressList.
					isDirty = true;
					((LinearLayout)(item.getParent())).removeView( item);
					if(item.getTag() != null) {
						addressList.remove( address);
					}
				});
				alert.setNegativeOnClickListener(cancelView -> {
					alert.dismiss();
				});
				alert.show(getChildFragmentManager(), CustomAlert.TAG);
			} else {
				MAToast.makeText(item.getContext(), item.getContext().getString(R.string.min_address_cant_be_deleted), Toast.LENGTH_SHORT);
			}
		});
	}

	private EditProfileScreen profileScreen;
	/**
	 * Caches the host activity cast to EditProfileScreen; a host of any other type makes the cast
	 * throw.
	 */
	private EditProfileScreen getProfileScreen(){
		if(profileScreen == null) {
			profileScreen = (EditProfileScreen) getActivity();
		}
		return profileScreen;
	}

	@NonNull
	private NewAddress createEmptyAddress() {
		// Builds a blank address with the template's keys, labels, types, flags and options and
		// empty values. With no template, the field list stays empty.
		NewAddress tempData = new NewAddress();
		if(addressTemplate != null) {
			Iterator it = addressTemplate.addresslist.iterator();

			while(it.hasNext()){
				KeyValue addrKV = (KeyValue)it.next();

				KeyValue kv = new KeyValue(addrKV.key,"");
				kv.label = addrKV.label;
				kv.type = addrKV.type;
				kv.mandatory = addrKV.mandatory;
				kv.editable = addrKV.editable;
				kv.options = addrKV.options;
				kv.value = "";
				tempData.addresslist.add(kv);
			}
		}
		return tempData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Each new view starts unbound: needsBind makes the next onStart add the cards, and later
		// onStart calls do not add them again.
		rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
		addressContainer = (LinearLayout)rootView.findViewById(R.id.parent);
		// The layout's own add control is hidden, because adding goes through the header bar
		// instead.
		rootView.findViewById(R.id.add).setVisibility(View.GONE);
		privateSwitch = rootView.findViewById(R.id.isPrivate);
		infoIcon = rootView.findViewById( R.id.infoIcon);
		infoLayout = rootView.findViewById( R.id.info_layout);
		needsBind = true;

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle bundle = getArguments();
		// With a subkey argument, the addresses come from the matching profile field; otherwise
		// they come from the profile's newAddresses list.
		if(bundle != null && bundle.containsKey("subkey")) {
			String hasKey = bundle.getString( "subkey");
			if(bundle.containsKey( "isFromSection"))isFromSection=bundle.getBoolean("isFromSection");
			// A null or empty subkey counts as no subkey for the header choice. Key matching below
			// ignores case, and a null subkey matches nothing.
			hasSubKey = !(hasKey == null || hasKey.isEmpty());
			ArrayList<KeyValue> other = getProfileScreen().profileData.other;

			for (int i=0;i<other.size();i++) {
				if(other.get(i).key.equalsIgnoreCase(hasKey)) {
					subField = other.get(i);
					if(needsBind) {
						addressList.clear();
						// Each subfield entry is wrapped, not copied, so edits to bound fields
						// change the subfield's own lists.
						for (ArrayList item : (ArrayList<ArrayList>) subField.subFieldsList) {
							NewAddress address = new NewAddress();
							address.addresslist = item;
							addressList.add( address);
						}
					}
					break;
				}
			}
			if(subField != null){
				// The backup is retaken on every start with copyAddressFields, giving restoreData
				// values that later edits to the live fields cannot change.
				subField.backupFieldList.clear();
				for (ArrayList item : (ArrayList<ArrayList>) subField.subFieldsList) {
					subField.backupFieldList.add(copyAddressFields(item));
				}
				infoLayout.setVisibility( View.VISIBLE);

				// This must run before the binding loop below, which applies charLimit to the text
				// fields.
				if(subField.charLimit != 0) {
					charLimit = subField.charLimit;
				}
				if(subField.visibilityEnabled) {
					privateSwitch.setVisibility( View.VISIBLE);
					privateSwitch.setChecked( subField.isPrivate);

					// The private switch writes straight into the subfield.
					privateSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> subField.isPrivate = isChecked);
				}else
				{
					privateSwitch.setVisibility( View.GONE);
				}
				isPrivate=subField.isPrivate;
				// The info icon appears only when the subfield has info text, and tapping it shows
				// that text in an alert.
				if(subField.infoText != null && !subField.infoText.isEmpty()) {
					infoIcon.setVisibility( View.VISIBLE);
					infoIcon.setOnClickListener( view -> {
						CustomAlert alert = CustomAlert.newInstance( subField.infoText, view.getContext());
						alert.show(getChildFragmentManager(), CustomAlert.TAG);
					});
				}else
				{
					infoIcon.setVisibility( View.GONE);
				}
			}else
			{
				infoLayout.setVisibility( View.GONE);
			}
		}else {
			// Copying the list means removing a card here does not shrink the profile's own list;
			// the address objects themselves are shared.
			addressList = new ArrayList( getProfileScreen().profileData.newAddresses);
		}

		// The first address becomes the template. With no addresses, the template keeps its
		// earlier value, which is null on a first start.
		if(addressList.size() > 0 && addressList.get(0) != null)
			addressTemplate = (NewAddress)addressList.get(0);

		if (addressList.size()>0 && addressList.get(0)!=null)
			addressTemplate = (NewAddress)addressList.get(0);

		// Resets the header with an add button routed to onClick. It also adds an OK button when
		// editing a subfield outside a section, or a Save button otherwise, both routed to the
		// profile screen.
		if(getProfileScreen() != null) {
			profileScreen.headerBar.removeAllActionViews();
			profileScreen.headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this); //Add Empty Address New
			if (hasSubKey && !isFromSection)
				profileScreen.headerBar.setTextButtonAction( R.string.save_txt, getString(R.string.ok), profileScreen);
			else
				profileScreen.headerBar.setLastActionTextBtn( R.string.save_txt, getString(R.string.save_txt), profileScreen);
		}

		if(needsBind){
			childCount = addressList.size();
			for(int i=0;i<childCount;i++){
				// currentIndex, currentCountryKey and stateIndex are reset for each address, so
				// resetStateField and the state lookup see this card's values.
				currentIndex = i;
				NewAddress tempData = (NewAddress)addressList.get(i);
				CardView item = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.address_edit_item, null, false);
				currentCountryKey = "";
				stateIndex = -1;
				for(int j=0;j<tempData.addresslist.size();j++){
					KeyValue kvData = tempData.addresslist.get(j);
					if(kvData.key.equalsIgnoreCase("address_type")){
						TextInputLayout til = item.findViewById(R.id.addr_type);

						String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
						til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

						if(!TextUtils.isEmpty(kvData.value))
							til.getEditText().setText(kvData.value);
						else{
							// Filling in the default type marks the form dirty, since the stored
							// value changed.
							isDirty = true;
							kvData.value = "Home";
							til.getEditText().setText(kvData.value);
						}
						til.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow, 0);
						til.getEditText().addTextChangedListener(textWatcher);
						til.setEnabled(kvData.editable);
						til.getEditText().setFocusable(false);
						til.getEditText().setOnClickListener(view -> {
							AddressTypeBottomSheetFragment typeFragment = new AddressTypeBottomSheetFragment();

							if( !TextUtils.isEmpty( kvData.value)) {
								if (TextUtils.isDigitsOnly( kvData.value)) {
									int index = Utility.getAddressTypeIndex(kvData.value);
									index = index == -1 ? 0 : index;
									typeFragment.setSelectedIndex(index);
								} else {
									typeFragment.setSelectedCustomString( kvData.value);
								}
							}else
							{
								typeFragment.setSelectedIndex( 0);
							}

							typeFragment.setAddressTypeSelectionListener(position -> {
								String type = "";
								switch (position) {
									case 0: {
										kvData.value = "Home";
										type = "Home";
									}
									break;
									case 1: {
										kvData.value = "Office";
										type = "Office";
									}
									break;
									case 2: {
										kvData.value = "Other";
										type = "Other";
									}
									break;
									case 3: {
										isDirty = true;
										kvData.value = typeFragment.getCustomData();
										type = typeFragment.getCustomData();
									}
									break;
								}
								til.getEditText().setText( type);
							});
							typeFragment.show(getChildFragmentManager(),"BSDialogFragment");
						});(til).setVisibility(View.VISIBLE);
					}else if(kvData.key.equalsIgnoreCase("address_line_1")){
						TextInputLayout til = item.findViewById(R.id.addr_line1);

						String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
						til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

						if(!TextUtils.isEmpty(kvData.value))
							til.getEditText().setText(kvData.value);
						til.getEditText().addTextChangedListener(textWatcher);
						// Applies the limit read from the subfield earlier in onStart.
						Utility.setInputLengthFilter(til.getEditText(),charLimit);
						(til).setVisibility(View.VISIBLE);
					}else if(kvData.key.equalsIgnoreCase("address_line_2")){
						TextInputLayout til = item.findViewById(R.id.addr_line2);

						String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
						til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

						if(!TextUtils.isEmpty(kvData.value))
							til.getEditText().setText(kvData.value);
						til.getEditText().addTextChangedListener(textWatcher);
						Utility.setInputLengthFilter(til.getEditText(),charLimit);
						(til).setVisibility(View.VISIBLE);
					}else if(kvData.key.equalsIgnoreCase("city")){
						TextInputLayout til = item.findViewById(R.id.addr_city);

						String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
						til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

						if(!TextUtils.isEmpty(kvData.value))
							til.getEditText().setText(kvData.value);
						til.getEditText().addTextChangedListener(textWatcher);
						Utility.setInputLengthFilter(til.getEditText(),charLimit);
						(til).setVisibility(View.VISIBLE);
					}else if(kvData.key.equalsIgnoreCase("state")){
						stateIndex = j;
						TextInputLayout til = item.findViewById(R.id.addr_state);

						String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
						til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

						// If the country is not yet known when the state is reached, its key is
						// taken straight from position 6 of the field list.
						if(TextUtils.isEmpty(currentCountryKey))
						currentCountryKey = tempData.addresslist.get(6).value;

						if(!TextUtils.isEmpty(kvData.value)){
							String stateName = Utility.getStateName(kvData.value, currentCountryKey);
							til.getEditText().setText(stateName);
							// The tag keeps the code from findStateCode, and getData reads this
							// tag rather than the text.
							til.setTag( findStateCode( currentCountryKey, stateName));
						}
						til.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow, 0);
						til.getEditText().addTextChangedListener(textWatcher);
						til.setEnabled(kvData.editable);
						til.getEditText().setFocusable(false);
						til.getEditText().setOnClickListener(view -> {
							StateListBottomSheetFragment stateFragment = new StateListBottomSheetFragment();

							KeyValue countryKV = tempData.addresslist.get(6);
							stateFragment.setSelectedCountry( countryKV.value, true);

							stateFragment.setStateSelectionListener(position -> {
								int selectedPosition = position;

								String[] allStates = Utility.getStatesByCountryName(stateFragment.getSelectedCountry()).split("\\|");
								allStates = Arrays.copyOfRange( allStates, 1, allStates.length);

								String[] selectedState = allStates[selectedPosition].split( ":");
								kvData.value = selectedState[1].trim();

								String stateName = Utility.getStateName(kvData.value, countryKV.value);
								// The tag is updated before the text, so both follow the picked
								// state.
								til.setTag( findStateCode( countryKV.value, stateName));
								til.getEditText().setText(stateName);
							});
							stateFragment.show(getChildFragmentManager(),"BSDialogFragment");
						});(til).setVisibility(View.VISIBLE);
					}else if(kvData.key.equalsIgnoreCase("zip")){
						TextInputLayout til = item.findViewById(R.id.addr_zip);

						String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
						til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));


						if(!TextUtils.isEmpty(kvData.value))
							til.getEditText().setText(kvData.value);
						til.getEditText().addTextChangedListener(textWatcher);
						Utility.setInputLengthFilter(til.getEditText(),charLimit);
						(til).setVisibility(View.VISIBLE);
					}else if(kvData.key.equalsIgnoreCase("country")){
						TextInputLayout til = item.findViewById(R.id.addr_country);

						String inputMandatory = kvData.label + ( (kvData.mandatory?" <span style=\"color:red;\">*</span>" : ""));
						til.setHint(KUtility.INSTANCE.fromHtml(inputMandatory));

						if(!TextUtils.isEmpty(kvData.value))
							til.getEditText().setText(Utility.getCountryName(kvData.value));
						else{
							kvData.value="US";
							til.getEditText().setText(Utility.getCountryName(kvData.value));
						}

						til.getEditText().setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.arrow, 0);
						til.getEditText().addTextChangedListener(textWatcher);
						til.setEnabled(kvData.editable);

						til.getEditText().setFocusable(false);
						// Records the country so that a state field later in the list can look up
						// its name.
						currentCountryKey = kvData.value;
						til.getEditText().setOnClickListener(view -> {
							CountryListBottomSheetFragment countryFragment = new CountryListBottomSheetFragment();

							if( !TextUtils.isEmpty( kvData.value))
								countryFragment.setSelectedCountry(kvData.value);
							countryFragment.setCountrySelectionListener(position -> {
								int selectedPosition = position;
								kvData.value = Utility.getCountryKey( selectedPosition);

								til.getEditText().setText(Utility.getCountryName(kvData.value));

								// Changing the country clears the state's text and tag on this
								// card.
								TextInputLayout stateTIL = item.findViewById(R.id.addr_state);
								stateTIL.getEditText().setText("");
								stateTIL.setTag("");
							});
							countryFragment.show(getChildFragmentManager(),"BSDialogFragment");
						});(til).setVisibility(View.VISIBLE);
					}else if(kvData.key.equalsIgnoreCase("primary_address")) {
						SwitchCompat switchBtn = item.findViewById( R.id.switchBtn);
						// Only the value "1" checks the switch. The listener stores "1" or "", and
						// unlike new cards, bound cards do not uncheck other cards.
						if(!TextUtils.isEmpty(kvData.value) && kvData.value.equals( "1")) {
							switchBtn.setChecked( true);
						} else {
							switchBtn.setChecked( false);
						}
						switchBtn.setOnCheckedChangeListener( (buttonView, isChecked) -> kvData.value = isChecked ? "1" : "");
					}
				}

				// Bound cards are tagged, and removal drops the addressList entry the card was
				// built from.
				setupRemoveButton( item, addressContainer, i);
				// Inserting at position i keeps the cards in the order of addressList.
				addressContainer.addView(item,i);
			}
			// Cleared so that a later onStart on the same view does not add the cards twice.
			needsBind = false;
		}
	}

	/**
	 * Copies each field into a new KeyValue with the same key, label, type, value, flags and
	 * options. Later writes to the originals' values then do not reach the copy, though the
	 * options object itself is shared.
	 */
	private static ArrayList copyAddressFields(ArrayList fields) {
		ArrayList copy = new ArrayList();
		for (Object obj : fields) {
			KeyValue oldKV = (KeyValue)obj;
			KeyValue newKV = new KeyValue( oldKV.key,"");
			newKV.label = oldKV.label;
			newKV.type = oldKV.type;
			newKV.value = oldKV.value;
			newKV.mandatory = oldKV.mandatory;
			newKV.options = oldKV.options;
			newKV.editable = oldKV.editable;
			copy.add(newKV);
		}
		return copy;
	}

	@Override
	public void restoreData() {
		// Puts back the lists saved in onStart. This needs subField, which only the subkey path
		// sets, and the restored lists are the backup objects themselves.
		subField.subFieldsList.clear();
		subField.subFieldsList.addAll(subField.backupFieldList);
	}

	/**
	 * Returns the part before the first colon of the first '|' segment that contains stateName, or
	 * "" when the country has no list or no segment matches. For example, segments "A:B|C:D" with
	 * the name "D" give "C". An empty name matches the first non-empty segment.
	 */
	final String findStateCode(String country, String stateName) {
		String stateList = Utility.getStatesByCountryName(country);
		String[] states = new String[0];
		if(!TextUtils.isEmpty(stateList)) {
			states = stateList.split("\\|");
		}
		for (int state = 0; state < states.length; state++) {
			if(!TextUtils.isEmpty(states[state])) {
				if(states[state].contains(stateName)) {
					return states[state].split( ":")[0];
				}
			}
		}
		return "";
	}

	/**
	 * Reads every card back from its views, validates it, and returns one JSON object string per
	 * card with content. On the first failed check it shows a toast, focuses the field and returns
	 * null; values written for earlier fields stay in place.
	 */
	public ArrayList getData() {
		ArrayList addressJSONList = new ArrayList();

		childCount = addressContainer.getChildCount();
		updatedData.clear();
		for(int i=0;i<childCount;i++){

			// Every card reuses the template's field objects; the copy taken at the end of each
			// card keeps that card's values.
			NewAddress tempData = addressTemplate;
			CardView addressViewCard = (CardView) addressContainer.getChildAt( i);
			RelativeLayout addressView = (RelativeLayout) addressViewCard.getChildAt( 0);
			LinearLayout item = (LinearLayout) addressView.getChildAt( 1);

			// Set when any field other than the primary flag has non-blank text; a card without
			// content is skipped.
			boolean shouldCreate = false;
			String addrTypeJSON = "",addr1JSON = "",addr2JSON = "",cityJSON = "",stateJSON ="", zipJSON = "", countryJSON = "", primaryJSON = "";
			for(int j=0;j<tempData.addresslist.size();j++){
				KeyValue kvData = tempData.addresslist.get( j);
				if(kvData.key.equalsIgnoreCase( "address_type")){
					TextInputLayout til = (TextInputLayout) item.getChildAt( 0);
					String value = (til).getEditText().getText().toString();
                    if(TextUtils.isEmpty(value) && kvData.mandatory){
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory,kvData.label), Toast.LENGTH_SHORT);
                        (til).requestFocus();
                        return null;
                    }
					kvData.value = value;
					if(!(value.trim()).isEmpty()) shouldCreate = true;
					// Each field becomes a "key": {"value": ..., "private": isPrivate} pair with
					// key and value passed through encodeTags. For example, an encoded key k and
					// value v with isPrivate false give "k": {"value":"v","private":false}.
					addrTypeJSON = " \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(value)+"\",\"private\":" + isPrivate + "}";
				}else if(kvData.key.equalsIgnoreCase( "address_line_1")){
					TextInputLayout til = (TextInputLayout) item.getChildAt( 1);
					String value = (til).getEditText().getText().toString();
					if(TextUtils.isEmpty(value) && kvData.mandatory){
						MAToast.makeText(getContext(), getString(R.string.is_mandetory,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					else if (TextUtils.isEmpty(value)){
						MAToast.makeText(getContext(), getString(R.string.cannot_be_blank,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					kvData.value = value;
					if(!(value.trim()).isEmpty()) shouldCreate = true;
					addr1JSON = " \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(value)+"\",\"private\":" + isPrivate + "}";
				}else if(kvData.key.equalsIgnoreCase( "address_line_2")){
					TextInputLayout til = (TextInputLayout) item.getChildAt( 2);
					String value = (til).getEditText().getText().toString();
					if(TextUtils.isEmpty(value) && kvData.mandatory){
						MAToast.makeText(getContext(), getString(R.string.is_mandetory,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					kvData.value = value;
					if(!(value.trim()).isEmpty()) shouldCreate = true;
					addr2JSON = " \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(value)+"\",\"private\":" + isPrivate + "}";
				}else if(kvData.key.equalsIgnoreCase( "city")){
					TextInputLayout til = (TextInputLayout) item.getChildAt( 3);
					String value = (til).getEditText().getText().toString();
					if(TextUtils.isEmpty(value) && kvData.mandatory){
						MAToast.makeText(getContext(), getString(R.string.is_mandetory,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					if(!TextUtils.isEmpty(((TextInputLayout)item.getChildAt( 1)).getEditText().getText().toString()) && TextUtils.isEmpty(value)){
						MAToast.makeText(getContext(), getString(R.string.cannot_be_blank,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					kvData.value = value;
					if(!(value.trim()).isEmpty()) shouldCreate = true;
					cityJSON = " \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(value)+"\",\"private\":" + isPrivate + "}";
				}else if(kvData.key.equalsIgnoreCase( "state")){
					TextInputLayout til = (TextInputLayout) item.getChildAt( 4);
                    String stateName = ( til).getEditText().getText().toString();

					// The state code comes from the tag set when the state was shown or picked,
					// not from the text. A missing tag counts as empty.
					String stateCode = (String) til.getTag();
					if(stateCode == null) stateCode = "";

					String countryName = ((TextInputLayout) item.getChildAt( 6)).getEditText().getText().toString();

					String selectedState = Utility.getStateName( stateCode, Utility.getCountryKey( countryName));
					// When the code maps to no state name for the shown country, the code is
					// stored as it is, with no further checks.
					if(selectedState.isEmpty()) {
						kvData.value = stateCode;
						if(!(stateName.trim()).isEmpty()) shouldCreate = true;
						stateJSON = " \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(stateCode)+"\",\"private\":" + isPrivate + "}";
					}  else {

						if(TextUtils.isEmpty(stateName) && kvData.mandatory) {
							MAToast.makeText(getContext(), getString(R.string.is_mandetory, kvData.label), Toast.LENGTH_SHORT);
							til.requestFocus();
							return null;
						}
						String addressLine1 = ((TextInputLayout) item.getChildAt( 1)).getEditText().getText().toString();

						if(!countryName.equalsIgnoreCase( "United Kingdom") && !TextUtils.isEmpty(addressLine1) && TextUtils.isEmpty(stateName)){
							MAToast.makeText(getContext(), getString(R.string.cannot_be_blank,kvData.label), Toast.LENGTH_SHORT);
							til.requestFocus();
							return null;
						}else {
							kvData.value = stateCode;
							if(!(stateName.trim()).isEmpty()) shouldCreate = true;
							stateJSON = " \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(stateCode)+"\",\"private\":" + isPrivate + "}";
						}
					}
				}else if(kvData.key.equalsIgnoreCase( "zip")){
					TextInputLayout til = (TextInputLayout) item.getChildAt( 5);
					String value = (til).getEditText().getText().toString();
					if(TextUtils.isEmpty(value) && kvData.mandatory){
						MAToast.makeText(getContext(), getString(R.string.is_mandetory,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					if(!TextUtils.isEmpty(((TextInputLayout)item.getChildAt( 1)).getEditText().getText().toString()) && TextUtils.isEmpty(value)){
						MAToast.makeText(getContext(), getString(R.string.cannot_be_blank,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					kvData.value = value;
					if(!(value.trim()).isEmpty()) shouldCreate = true;
					zipJSON =" \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(value)+"\",\"private\":" + isPrivate + "}";
				}else if(kvData.key.equalsIgnoreCase( "country")){
					TextInputLayout til = (TextInputLayout) item.getChildAt( 6);
					String value = (til).getEditText().getText().toString();
					if(TextUtils.isEmpty(value) && kvData.mandatory){
						MAToast.makeText(getContext(), getString(R.string.is_mandetory,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					if(!TextUtils.isEmpty(((TextInputLayout)item.getChildAt( 1)).getEditText().getText().toString()) && TextUtils.isEmpty(value)){
						MAToast.makeText(getContext(), getString(R.string.cannot_be_blank,kvData.label), Toast.LENGTH_SHORT);
						til.requestFocus();
						return null;
					}
					// The stored country is the key found for the shown name, not the name itself.
					kvData.value = Utility.getCountryKey(value);
					if(!(value.trim()).isEmpty()) shouldCreate = true;
					countryJSON =" \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(Utility.getCountryKey(value))+"\",\"private\":" + isPrivate + "}";
				}else if(kvData.key.equalsIgnoreCase( "primary_address")){
					View view = addressContainer.getChildAt( i);
					SwitchCompat switchBtn = view.findViewById( R.id.switchBtn);
					// The primary flag is read from the card's switch, giving "1" when checked and
					// "" otherwise.
					String isSwitchChecked = switchBtn.isChecked() ? "1" : "";
					kvData.value = isSwitchChecked;
					primaryJSON = " \""+Utility.encodeTags(kvData.key)+"\": {\"value\":\""+Utility.encodeTags(isSwitchChecked)+"\",\"private\":" + isPrivate + "}";
				}
			}
			if(shouldCreate) {
				ArrayList items = new ArrayList();
				// Fields are joined in a fixed order, skipping any the template lacks. The primary
				// entry is appended without that check.
				if(!addrTypeJSON.isEmpty()) items.add(addrTypeJSON);
				if(!addr1JSON.isEmpty()) items.add(addr1JSON);
				if(!addr2JSON.isEmpty()) items.add(addr2JSON);
				if(!cityJSON.isEmpty()) items.add(cityJSON);
				if(!stateJSON.isEmpty()) items.add(stateJSON);
				if(!zipJSON.isEmpty()) items.add(zipJSON);
				if(!countryJSON.isEmpty()) items.add(countryJSON);
				items.add(primaryJSON);
				addressJSONList.add( "{" + TextUtils.join( ",", items) + "}");

				NewAddress updatedAddress = new NewAddress();
				// The copy detaches this card's values from the template before the next card
				// overwrites them.
				updatedAddress.addresslist.addAll(copyAddressFields(tempData.addresslist));
				updatedData.add(updatedAddress);
			}
		}

		// updatedData always keeps at least one address, a blank one when nothing was emitted.
		if(updatedData.size() == 0)
			updatedData.add(createEmptyAddress());

		// With no cards at all, the result holds one object with every template key and an empty
		// value.
		if(childCount == 0) {//adding empty address to be added to data on save
			ArrayList items = new ArrayList();
			Iterator it = addressTemplate.addresslist.iterator();

			while(it.hasNext()){
				KeyValue addrKV = (KeyValue)it.next();
				items.add(" \""+Utility.encodeTags(addrKV.key)+"\": {\"value\":\"\",\"private\":" + isPrivate + "}");
			}
			addressJSONList.add("{" + TextUtils.join( ",",items) +"}");

			if(subField != null){
				subField.subFieldsList.clear();
				subField.subFieldsList.add(createEmptyAddress().addresslist);
			}
		}

		// The subfield's lists are replaced with those of updatedData, so it mirrors what was
		// emitted, or one blank address.
		if(subField != null){
			subField.subFieldsList.clear();
			for(Object obj : updatedData){
				NewAddress add = (NewAddress)obj;
				subField.subFieldsList.add(add.addresslist);
			}
		}

		return addressJSONList;
	}


	/**
	 * Returns the position in addressList of the first address whose primary field equals "1", or
	 * -1. Cards added with the add button are not in addressList and are not checked.
	 */
	public int getProfilePrimaryAddressIndex() {
		int primaryAddressIndex = -1;
		if(addressList != null) {
			int size = addressList.size();
			for(int x=0; x<size;x++) {

				NewAddress newAddress = (NewAddress) addressList.get( x);
				for(int i=0 ; i<newAddress.addresslist.size(); i++) {
					KeyValue keyValue = newAddress.addresslist.get( i);
					if(keyValue.key.equals(Constants.PROFILE_ADDRESS_PRIMARY_ADDRESS)) {
						if(keyValue.value.equals( "1")) {
							primaryAddressIndex = x;
							return primaryAddressIndex;
						}
					}
				}
			}
		}
		return primaryAddressIndex;
	}
}
