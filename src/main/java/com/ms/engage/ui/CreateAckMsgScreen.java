/*
 * Lets the user pick one acknowledgement type from a list built from two parallel string-array
 * resources of titles and summaries. The chosen index starts from the "selectedIndex" extra and is
 * kept in three places: the selectedIndex field, the selected flags on each AckType, and the
 * preview bubble image. onCreate and onItemClick both update all three and the adapter redraws
 * from the flags. Done returns the index itself as the result code, while the header logo and the
 * back key return 100.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.Vector;

public class CreateAckMsgScreen extends EngageBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Soft reference to this activity, set first in onCreate and then cast to serve as listener,
	 * context and transition target.
	 */
	private SoftReference activityRef;
	/**
	 * The same Vector is handed to the adapter, so flag changes made here appear after
	 * notifyDataSetChanged.
	 */
	private Vector ackTypes;
	private int selectedIndex;
	private CreateAckTypeMsgAdapter adapter;

	/**
	 * Only indices 0 and 1 change the image; any other index leaves the bubble as it was.
	 */
	private void setBubbleImage(int index) {
		if(index == 0) {
			ImageView imgView =  findViewById(R.id.bubble_inner_label);
			imgView.setImageResource(R.drawable.tap);
		} else if(index == 1) {
			ImageView imgView =  findViewById(R.id.bubble_inner_label);
			imgView.setImageResource(R.drawable.initials);
		}
	}

	/**
	 * Result code 100 marks leaving through the logo or the back key, as opposed to Done, which
	 * returns the selected index.
	 */
	private void closeScreen() {
		isActivityPerformed = true;
		setResult(100);
		finish();
		UiUtility.endActivityTransitionToBottom((Activity) activityRef.get());
	}

	/**
	 * Clears every flag before setting one, so exactly one row is selected; an index outside the
	 * list makes Vector.get throw.
	 */
	private void selectAckType(int index) {
		for (int i = 0; i < ackTypes.size(); i++) {
			((AckType)ackTypes.get(i)).selected = false;
		}
		((AckType)ackTypes.get(index)).selected = true;
	}
	
	@Override
	public void onClick(View v) {

		// handle click events for header text buttons
		int action = v.getId();

		isActivityPerformed = true;

		if (action == R.id.activity_title_logo || action == R.id.app_header_logo) {
			// Back button
			closeScreen();
		} else if (action == R.id.action_btn || action == R.id.image_action_btn) {
			// The tag may be the string id or the drawable id depending on how the action button
			// was built, so both are accepted.
			int imgId = Utility.getViewTag(v);
			if (imgId == R.string.done || imgId == R.drawable.done) {
				// Done button
				int result = selectedIndex;
				isActivityPerformed = true;
				setResult(result);
				finish();
				UiUtility.endActivityTransitionToBottom((Activity) activityRef.get());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.activityRef = new SoftReference(this);

		setContentView(R.layout.create_new_ack_msg);

		Toolbar headerBar = findViewById(R.id.headerBar);
		MAToolBar toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), headerBar);
		toolBar.removeAllActionViews();
		toolBar.setActivityNameWithImages(getString(R.string.str_add_ack), (AppCompatActivity) activityRef.get(), R.drawable.logo_with_arrow, -1, UiUtility.getHeaderBarSelector());
		// R.string.done becomes the button's tag, which is the value onClick checks to detect
		// Done.
		toolBar.setTextButtonActionWithoutDivider(R.string.done, getString(R.string.str_done_caps), (View.OnClickListener) activityRef.get(), -1, UiUtility.getHeaderBarSelector());
		toolBar.getActionButton().setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.ack_done_color));
		toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Falls back to 0, the first type, when the extra is absent.
				selectedIndex = bundle.getInt("selectedIndex", 0);
			}
		}
		
		String [] ackTypeMsgs = getResources().getStringArray(R.array.create_ack_type_msg_options);
		String [] ackTypeMsgSumries = getResources().getStringArray(R.array.create_ack_type_msg_summry_options);

		Vector ackTypeMsgList = new Vector();
		// Summaries are read at the same index i, so the summary array must be at least as long as
		// the title array.
		for (int i = 0; i < ackTypeMsgs.length; i++) {
			AckType ackType = new AckType();
			ackType.title = ackTypeMsgs[i];
			ackType.summary = ackTypeMsgSumries[i];
			ackType.selected = false;
			ackTypeMsgList.add(ackType);
		}
		ackTypes = ackTypeMsgList;
		// Marks the incoming index and matches the bubble to it before the adapter first draws.
		selectAckType(selectedIndex);
		setBubbleImage(selectedIndex);
		
		adapter = new CreateAckTypeMsgAdapter(getApplicationContext(), R.layout.single_choice_checkmark_with_summary_item_layout, ackTypes);
		ListView ackListView = findViewById(R.id.ack_type_list);
		// Single-choice mode is set, but the visible checkmark comes from the AckType flags drawn
		// by the adapter.
		ackListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ackListView.setAdapter(adapter);
		ackListView.setOnItemClickListener((AdapterView.OnItemClickListener) activityRef.get());

		// Shows the user's profile picture when loaded, otherwise a text avatar built from the
		// full name.
		if(Engage.myUser != null && Engage.myUser.profileImage != null) {
			findViewById(R.id.default_img).setVisibility(View.GONE);
			findViewById(R.id.profile_image).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.profile_image)).setImageDrawable(Engage.myUser.profileImage);
		}else {
			findViewById(R.id.profile_image).setVisibility(View.GONE);
			findViewById(R.id.default_img).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.default_img)).setText(Utility.getDefaultSingleConversationName(Engage.myFullName));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int selectedIndex, long id) {
		// The parameter shadows the field, so this. is needed to store the tapped position.
		this.selectedIndex = selectedIndex;
		selectAckType(selectedIndex);
		setBubbleImage(selectedIndex);
		// Redraws the rows so the checkmark moves to the newly flagged item.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key takes the same exit as the logo, result 100 with the bottom transition, and
		// returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			closeScreen();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected class AckType {
		String title;
		String summary;
		boolean selected;
	}
}
