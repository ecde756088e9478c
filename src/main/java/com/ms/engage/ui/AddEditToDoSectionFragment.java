/*
 * Drives the form for creating or editing one to-do priority inside ManageTodoActivity. The form
 * holds a name, description, colour, enabled switch, share type and, for share type "2", a list of
 * colleague ids. onCreateView inflates the layout and calls init, which fills the fields from the
 * parent's editingPriority when there is one and otherwise uses defaults. Text watchers, the
 * switch listener and onClick branches set isDirty. onSave then validates and sends an add or
 * update request through RequestUtility. Deletion goes through a confirmation dialog whose yes
 * button calls the activity's sendDeletedRequest, and the colleague picker's result (request code
 * 42) replaces userIds.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.colorpicker.ColorDialog;
import com.ms.engage.widget.colorpicker.ColorShape;
import com.ms.engage.widget.colorpicker.ColorUtils;

import java.util.ArrayList;

public class AddEditToDoSectionFragment extends Fragment implements ManageTodoActivity.Savable, View.OnClickListener,
        ColorDialog.OnColorSelectedListener{

	public static String TAG = "AddEditToDoSectionFragment";
	private View rootView;
	private TextInputLayout nameLayout, descriptionLayout;
	/**
	 * ARGB colour shown in the swatch; init sets the default orange, then the stored colour if it
	 * parses, and onColorSelected replaces it.
	 */
	int selectedColor;
	private ImageView colorView;
	private View deleteView, onlyMeView, myManagerView, specificUserView, selectedUserView;
	private TextView selectedUserNameView;
	private SwitchCompat enableSwitch;
	/**
	 * Cached by getParentActivity; onSave's toast reads this field directly, which works because
	 * onCreateView calls getParentActivity before anything else.
	 */
	private ManageTodoActivity parentActivity;
	// "0": only me, "1": my manager, "2": specific users
	private String shareType = "0";
	/**
	 * Colleague ids for share type "2"; seeded from the edited priority in init, replaced
	 * wholesale by the picker result, comma-joined on save.
	 */
	private ArrayList<String> userIds = new ArrayList<>();
	/**
	 * Set true by any text, switch, colour or share-type change; reset to false when a save
	 * request is sent or deletion is confirmed.
	 */
	public boolean isDirty = false;


	/**
	 * Casts the host lazily, so hosting this fragment in any other activity throws
	 * ClassCastException; while detached getActivity gives null and the cast is retried on the
	 * next call.
	 */
	public ManageTodoActivity getParentActivity() {
		if (parentActivity == null) {
			parentActivity = (ManageTodoActivity) getActivity();
		}
		return parentActivity;
	}

	/**
	 * Delete confirmation built by onDelete; the yes and no branches of onClick dismiss it.
	 */
	Dialog dialog;

	public void init() {
		colorView =  rootView.findViewById(R.id.color_view);
		nameLayout = rootView.findViewById(R.id.name);
		descriptionLayout = rootView.findViewById(R.id.description);
		enableSwitch = rootView.findViewById(R.id.switchBtn);
		selectedUserNameView = rootView.findViewById(R.id.selected_user_name);
		deleteView = rootView.findViewById(R.id.delete_view);
		selectedUserView = rootView.findViewById(R.id.selected_user);

		// Cleared so that running init again does not append the priority's users a second time.
		userIds.clear();
		colorView.setOnClickListener(this);
		// Default used for a new priority and whenever the stored colour is empty or fails to
		// parse.
		selectedColor = Color.parseColor("#ffa000");
		if (getParentActivity().editingPriority != null) {
			ToDoItem.Priority priority = getParentActivity().editingPriority;
			nameLayout.getEditText().setText(priority.name);
			descriptionLayout.getEditText().setText(priority.description);
			// An unparsable colour string is swallowed, leaving the default in place.
			if (priority.color.length() > 0) {
				try {
					selectedColor = Color.parseColor(priority.color);
				} catch (Exception e) {}
			}

			enableSwitch.setChecked(priority.is_enable);
			// Attached after setChecked so loading the stored state does not mark the form dirty;
			// a new priority gets no such listener.
			enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					isDirty = true;

				}
			});
            shareType = priority.shareType;
            if (priority.shareUsersList != null) {
                // Users missing from the colleague cache are added so setSpecificUserName can
                // resolve their names; entries already cached are kept.
                for (EngageUser user : (ArrayList<EngageUser>) priority.shareUsersList) {
                    if (MAColleaguesCache.master.get(user.id) == null) {
                        MAColleaguesCache.master.put(user.id, user);
                    }
                    userIds.add(user.id);
                }
            }
            setSpecificUserName();
			// Delete is only offered in edit mode, which is what lets onDelete read
			// editingPriority without a null check.
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(this);
		}
		ColorUtils.setColorViewValue(colorView, selectedColor, false, ColorShape.SQUARE);

		onlyMeView = rootView.findViewById(R.id.only_me_cb);
        myManagerView = rootView.findViewById(R.id.my_manager_cb);
        specificUserView = rootView.findViewById(R.id.specific_user_cb);
        rootView.findViewById(R.id.only_me).setOnClickListener(this);
        rootView.findViewById(R.id.my_manager).setOnClickListener(this);
        rootView.findViewById(R.id.specific_user).setOnClickListener(this);
        selectedUserView.setOnClickListener(this);
        // Runs after the four checkmark views are looked up, since updateShareTypeViews changes
        // their visibility.
        updateShareTypeViews();
		// Watchers are added after the fields are prefilled, so the loaded text does not count as
		// an edit.
		nameLayout.getEditText().addTextChangedListener(textWatcher);
		descriptionLayout.getEditText().addTextChangedListener(textWatcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.edit_manage_todo_fragment, container, false);
		getParentActivity();
		init();
		return rootView;
	}

	@Override
	public void onSave() {
		// Offline, the whole save is skipped silently and isDirty stays as it is.
		if (Utility.isNetworkAvailable(getContext())) {
			String name = nameLayout.getEditText().getText().toString();
			String description = descriptionLayout.getEditText().getText().toString();
			Utility.hideKeyboard(getParentActivity());

            // Checks in order: a blank or whitespace-only name shows an error on the name field;
            // share type "2" with no users shows a toast; only otherwise is a request built.
            if (name.trim().length() == 0) {
				nameLayout.requestFocus();
				nameLayout.setError(getString(R.string.str_enter_name));
				nameLayout.setErrorEnabled(true);
			} else if(shareType.equals("2") && userIds.size()==0){
                MAToast.makeText(parentActivity, getString(R.string.str_please_select_a_user), Toast.LENGTH_SHORT);
            } else {
                isDirty = false;
                ToDoItem.Priority priority = null;
                if (getParentActivity().editingPriority != null) {
                    priority = getParentActivity().editingPriority;
                }
                nameLayout.setErrorEnabled(false);
                // Masks off alpha and prints six uppercase hex digits, e.g. 0xFFFFA000 becomes
                // 0xFFA000 and then "#FFA000".
                String colorValue = String.format("#%06X", (0xFFFFFF & selectedColor));
                // Order the request methods receive: name, description, colour, share type,
                // "true"/"false", comma-joined ids (empty unless type "2"), priority id (empty for
                // a new one).
                String data[] = {name, description, colorValue, shareType, enableSwitch.isChecked() + "",
                        shareType.equals("2") ? TextUtils.join(",", userIds) : "", priority != null ? priority.id : ""};
                // No editing priority means the form is creating one, so an add is sent; otherwise
                // the edited priority is updated.
                if (priority == null) {
                    RequestUtility.addPriorityRequest(getParentActivity(), data);
                } else {
                    RequestUtility.updatePriorityRequest(getParentActivity(), data);
                }
                ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "101");
            }
		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		// The form is marked dirty as soon as the palette opens, even if no colour is then picked.
		if (id == R.id.color_view) {
			int colorChoice = R.array.default_color_choice_values;
			int[] choiceColors = ColorUtils.extractColorArray(colorChoice, getContext());
            ColorUtils.showDialog(getContext(), this, "", 5,
                ColorShape.SQUARE, choiceColors, selectedColor, false);
            isDirty = true;

        } else if (id == R.id.only_me) {
            // Choosing the share type already selected does nothing and leaves isDirty untouched.
            if(!shareType.equals("0")){
                isDirty = true;
                shareType = "0";
                updateShareTypeViews();
            }
        } else if (id == R.id.my_manager) {
            if(!shareType.equals("1")){
                isDirty = true;
                shareType = "1";
                updateShareTypeViews();
            }
        } else if (id == R.id.specific_user) {
            if(!shareType.equals("2")){
                isDirty = true;
                shareType = "2";
                updateShareTypeViews();
                // Switching to specific users with none chosen yet opens the picker straight away.
                if(userIds.size()==0){
                    openColleaguePicker();
                }
            }
        } else if (id == R.id.selected_user) {
            openColleaguePicker();

        } else if (id == R.id.signout_yes_btn_id) {
            Utility.hideKeyboard(getParentActivity());
            if (dialog != null) {
                dialog.dismiss();
            }
            // Cleared before the delete request so the form no longer counts as having unsaved
            // edits.
            isDirty = false;
            getParentActivity().sendDeletedRequest();

        } else if (id == R.id.signout_no_btn_id) {
            if (dialog != null) {
                dialog.dismiss();
            }

        } else if (id == R.id.delete_view) {

            onDelete();
        }
	}

    /**
     * Hides all four indicators, then shows the one for shareType; any unknown value falls back to
     * "only me", and "2" also expands the selected-user row with a long animation.
     */
    private void updateShareTypeViews() {
        onlyMeView.setVisibility(View.GONE);
        myManagerView.setVisibility(View.GONE);
        specificUserView.setVisibility(View.GONE);
        selectedUserView.setVisibility(View.GONE);

        switch (shareType){
            case "0":
                onlyMeView.setVisibility(View.VISIBLE);
                break;

            case "1":
                myManagerView.setVisibility(View.VISIBLE);
                break;


            case "2":
                specificUserView.setVisibility(View.VISIBLE);
                selectedUserView.setVisibility(View.VISIBLE);
                ExpandCollapseAnimation animation = new ExpandCollapseAnimation(selectedUserView,
                        getResources().getInteger(android.R.integer.config_longAnimTime),0,getParentActivity());
                selectedUserView.startAnimation(animation);
                break;

            default:
                onlyMeView.setVisibility(View.VISIBLE);
                break;
        }
    }

	@Override
	public void onColorSelected(int color, String colorName) {
		selectedColor = color;
		ColorUtils.setColorViewValue(colorView, selectedColor, false, ColorShape.SQUARE);
	}

	/**
	 * Shared by the name and description fields; every keystroke marks the form dirty.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			isDirty = true;
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	/**
	 * Passes the current ids as the preselection; the picker's result arrives in onActivityResult
	 * under request code 42.
	 */
	private void openColleaguePicker() {
        Intent colleagueIntent = new Intent(getParentActivity(), AddCoworkerScreen.class);
		if (userIds != null) {
			colleagueIntent.putExtra("action", 1);
			colleagueIntent.putExtra("list_type", 0);
			colleagueIntent.putExtra("list_title", getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName.toLowerCase());
			colleagueIntent.putStringArrayListExtra("colleague_id_list", userIds);
		}
		colleagueIntent.putExtra("isDirectMessage",true);
        colleagueIntent.putExtra("canServerSearch",true);
        colleagueIntent.putExtra("excludeGuestUser",true);
		// Set on the parent before launching the picker.
		getParentActivity().isActivityPerformed = true;
		startActivityForResult(colleagueIntent, 42);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null && intent.getExtras() != null) {
				switch (requestCode) {
					case 42:
						// The returned "data" list replaces the previous selection completely,
						// then the shown names are rebuilt.
						userIds = intent.getExtras().getStringArrayList("data");
						setSpecificUserName();
						break;
				}
			}
		}

	}

	/**
	 * Message is formatted with the edited priority's name; the yes button is tagged with that
	 * priority before the dialog is shown.
	 */
	public void onDelete() {
    	dialog = UiUtility.getDialogBox(getParentActivity(), this, getString(R.string.str_delete),
				String.format(getString(R.string.str_delete_todo_section), getParentActivity().editingPriority.name));
		dialog.setTitle(R.string.str_delete);
		dialog.findViewById(R.id.signout_yes_btn_id).setTag(getParentActivity().editingPriority);
		dialog.findViewById(R.id.signout_no_btn_id);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Resolves each id through MAColleaguesCache and shows names joined by commas without spaces,
	 * e.g. two users named X and Y give "X,Y".
	 */
	public void setSpecificUserName() {
        ArrayList<String> nameList = new ArrayList<>();
        for (String id : userIds) {
            EngageUser user = MAColleaguesCache.getColleague(id);
            nameList.add(user.name);
        }
        String names = TextUtils.join(",", nameList);
        selectedUserNameView.setText(names);
    }
}
