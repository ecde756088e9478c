/*
 * Builds an editable profile form from the host screen's field list and turns the edits back into
 * JSON member strings. onCreateView copies the activity's field list into mainData and calls
 * populateFields. populateFields walks mainData and inserts a view for each field into parent at
 * the field's own index, choosing the layout by type and key. getData later walks mainData again
 * and reads each field's view back with parent.getChildAt(i), so the two methods rely on the same
 * index order and on fixed child positions inside each inflated layout. The colleague and
 * signature pickers return through onActivityResult, which fills selectedColleagues and the
 * signature fields that getData reads.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.customspan.RoundedCornersBackgroundSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ms.imfusion.model.MUser;

/**
 * Fragment behind one edit-profile section. It also acts as the click listener for every info icon
 * it inflates, and onClick shows that icon's tagged help text.
 */
public class EditProfileFragment extends BaseEditProfileFragment implements View.OnClickListener {
    public static String TAG = "EditProfileFragment";
    View rootView;
    public LinearLayout parent;
    /**
     * Field models for this section, in display order. Index i here must match child i of parent,
     * because getData looks views up by position. It is a new list, but it holds the same KeyValue
     * objects as the activity's profileData.other, so values that getData writes into a field are
     * also seen through the activity's list.
     */
    public ArrayList mainData;
    /**
     * Colleagues picked for user_typeahead fields. One list serves every such field in the form.
     * openColleaguePicker seeds it and onActivityResult replaces it. getData reads each entry as
     * an EngageUser to build the submitted ids.
     */
    private ArrayList selectedColleagues = new ArrayList();
    /**
     * Row inflated for the signature field. It is kept so that a signature returned by the pad
     * screen can be shown without rebuilding the form.
     */
    private RelativeLayout signatureLayout;
    /**
     * Id of a signature drawn in this session, set only by the 2020 result. getData sends a
     * signature entry only while this is non-null.
     */
    String signatureId;
    String signatureUrl;
    /**
     * The EditText that opened the colleague picker. The request 42 result writes the chosen names
     * into it, so it must be set before the picker starts.
     */
    private EditText colleagueInput;


    /**
     * Static helper that opens AddCoworkerScreen for a user_typeahead field. It passes the ids of
     * the colleagues already chosen, under the extra "colleague_id_list", so the picker starts
     * with them checked. When nothing has been chosen yet in this session, the selection is seeded
     * from the field's valueList. The result comes back to onActivityResult under request code 42.
     */
    public static void openColleaguePicker(EditProfileFragment mFragment, KeyValue field, View editField) {
        mFragment.colleagueInput = (EditText) editField;
        String title = field.label;
        ArrayList<KeyValue> optionsModelList = field.valueList;
        Intent openPickerIntent = new Intent(mFragment.getActivity(), AddCoworkerScreen.class);
        // The list is built in the field initializer, so this check only matters if the list is
        // later set to null. In that case no id list is sent.
        if (mFragment.selectedColleagues != null) {
            ArrayList<String> arrColleagueids = new ArrayList<>();
            if (mFragment.selectedColleagues.isEmpty()) {
                for (KeyValue options : optionsModelList) {
                    // Entries with an empty key are free-text values, which getData stores as
                    // KeyValue("", "~~text"). They are left out so that only real colleague ids
                    // are seeded.
                    if (!options.key.isEmpty()) {
                        mFragment.selectedColleagues.add(new EngageUser(options.key, options.value));
                    }
                }
            }
            for (EngageUser user : (ArrayList<EngageUser>) mFragment.selectedColleagues) {
                arrColleagueids.add(user.id);
            }
            openPickerIntent.putStringArrayListExtra("colleague_id_list", arrColleagueids);
        }
        // Sends action 0 only when the app-specific boolean resource is true and the field label
        // is "Supervisor", ignoring case. Every other field sends action 1. What each value means
        // is decided inside AddCoworkerScreen.
        if (mFragment.getResources().getBoolean(R.bool.isYMCAApp) && title.equalsIgnoreCase("Supervisor")) {
            openPickerIntent.putExtra("action", 0);
        } else {
            openPickerIntent.putExtra("action", 1);
        }
        openPickerIntent.putExtra("isDirectMessage", true);
        openPickerIntent.putExtra("canServerSearch", true);
        // Request code 42 must match the first case in onActivityResult, which turns the returned
        // ids back into names.
        mFragment.startActivityForResult(openPickerIntent, 42);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, from either picker, takes the else branch. That branch
        // empties parent and rebuilds every view from the field objects in mainData.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 42: {
                    // For request 42, the picker returns the chosen ids as a string list under
                    // "data". Each id is resolved through MAColleaguesCache, and the names are
                    // written into colleagueInput.
                    Bundle resData = data.getExtras();
                    ArrayList<String> recipientsIdList = resData.getStringArrayList("data");
                    // The selection is cleared before the null check. If the list comes back null,
                    // the selection ends up empty while colleagueInput keeps its old text.
                    selectedColleagues.clear();
                    if (recipientsIdList != null) {
                        if (recipientsIdList.size() != 0) {
                            ArrayList<String> recipients = new ArrayList<>();
                            for (String uId : recipientsIdList) {
                                MAColleaguesCache.getInstance();
                                MUser user = MAColleaguesCache.getColleague(uId);
                                recipients.add(user.name);
                                selectedColleagues.add(user);
                            }
                            // Names are joined with a bare comma. For example, two picks named
                            // first and second become "first,second" in the field. An empty list
                            // clears the field instead.
                            String recipientsString = TextUtils.join(",", recipients);
                            colleagueInput.setText(recipientsString);
                        } else {
                            colleagueInput.setText("");
                        }
                    }
                    break;
                }
                // Request 2020 comes from the signature row's edit button. A returned url and id
                // replace the current signature. The id is kept for getData, the row switches from
                // the typed-name view to the image view, and the image is loaded from the url.
                case 2020:
                    if (data != null) {
                        String path = data.getStringExtra("url");
                        String id = data.getStringExtra("id");
                        // Nothing changes unless both a url came back and a signature row was
                        // inflated. Without the url there is nothing to show, and without the row
                        // there is nowhere to show it.
                        if (path != null && signatureLayout != null) {
                            signatureId = id;
                            signatureUrl = path;
                            TextView signatureTextView = signatureLayout.findViewById(R.id.signatureText);
                            SimpleDraweeView imageView = signatureLayout.findViewById(R.id.image);
                            imageView.setVisibility(View.VISIBLE);
                            signatureTextView.setVisibility(View.GONE);
                            loadImage(imageView, path);
                        }
                    }

                    break;
            }
        } else {
            // removeAllViews must run before populateFields. populateFields inserts each view at
            // index count, so leftover children would shift every index that getData relies on.
            parent.removeAllViews();
            populateFields();
        }
    }

    /**
     * Static helper that appends one more editable child row to a kid field's container and marks
     * the form dirty. The key is the child string resource plus the current row count, and the
     * label is that string plus a space and count + 1. For example, with two rows already present
     * the key ends in "2" and the label ends in " 3". getData later renumbers all rows by
     * position, so these names only affect the hint shown while editing.
     */
    public static void addChildField(EditProfileFragment mFragment, LinearLayout children, KeyValue field, View v) {
        mFragment.isDirty = true;
        KeyValue keyValue = new KeyValue(mFragment.getString(R.string.child).concat("" + children.getChildCount()), "");
        keyValue.label = mFragment.getString(R.string.child).concat(" " + (children.getChildCount() + 1));
        RelativeLayout editChildLayout = (RelativeLayout) LayoutInflater.from(mFragment.getContext()).inflate(R.layout.edit_field, null, false);
        final TextInputLayout profile_name = editChildLayout.findViewById(R.id.edit_field);
        // The hint is parsed as HTML so that mandatory fields get a red asterisk after the label.
        profile_name.setHint(KUtility.INSTANCE.fromHtml(keyValue.label + (field.mandatory ? "<span style=\"color:red;\">*</span>" : "")));
        profile_name.setPadding(40, 10, 10, 10);
        Utility.setInputLengthFilter(profile_name.getEditText(), keyValue.charLimit);
        // Each new row gets the same tap-to-delete icon as rows built by populateFields, so added
        // and loaded children behave the same.
        mFragment.addDeleteIcon(profile_name, children);
        profile_name.requestFocus();
        profile_name.getEditText().addTextChangedListener(mFragment.textWatcher);
        // Inserting at getChildCount() appends the row at the end. getData reads rows in container
        // order, so the new child is submitted last.
        children.addView(editChildLayout, children.getChildCount());
        children.invalidate();
        mFragment.parent.invalidate();


    }

    /**
     * Puts a dark-gray-tinted delete icon at the right end of a child row's EditText and marks the
     * form dirty. A touch listener removes the whole row when a finger lifts over the icon. Any
     * other touch returns false, so normal text editing still works.
     */
    private void addDeleteIcon(TextInputLayout field, LinearLayout children) {
        isDirty = true;
        Drawable img = getResources().getDrawable(R.drawable.delete_grey);

        img.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.dark_gray),
                PorterDuff.Mode.SRC_IN));
        field.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        field.getEditText().setCompoundDrawablePadding(15);
        field.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable. The array order is
                // left, top, right, bottom, and the icon was set in that slot above.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only ACTION_UP counts, and only when the raw X is at or past the EditText's
                    // right edge minus the icon's width. For example, with a right edge of 600 and
                    // an icon 48 wide, lifting at 560 deletes the row and lifting at 540 does not.
                    if (event.getRawX() >= (field.getEditText().getRight() - field.getEditText().getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (v.getParent() != null) {
                            // The TextInputLayout's parent is the inflated RelativeLayout row that
                            // was added to children. Removing it drops the label, input and icon
                            // together.
                            RelativeLayout vi = (RelativeLayout) field.getParent();
                            children.removeView(vi);
                            children.invalidate();
                            parent.invalidate();
                        }
                        // Returning true consumes the lift over the icon, so the tap does not also
                        // act as a normal click on the text field.
                        return true;
                    }
                }
                return false;
            }
        });


    }

    /**
     * Loads a signature image through a Fresco controller. setOldController reuses the view's
     * current controller, and setRetainImageOnFailure keeps the last image shown if the new load
     * fails. The listener resizes the view on both intermediate and final images, so progressive
     * loads are sized as soon as any frame arrives.
     */
    private void loadImage(SimpleDraweeView imgUrl, String url) {
        final SimpleDraweeView mImage = imgUrl;
        BaseControllerListener listener = new BaseControllerListener() {

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateViewSize(mImage, (ImageInfo) imageInfo);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                updateViewSize(mImage, (ImageInfo) imageInfo);
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(url))
                .setOldController(mImage.getController())
                .setAutoPlayAnimations(true)
                .setRetainImageOnFailure(true)
                .setControllerListener(listener)
                .build();

        if (controller != null) {
            mImage.setController(controller);
        }
    }

    /**
     * Movement method that handles taps only for this fragment's CustomSpan, which is a color
     * span, not a ClickableSpan. It never calls the superclass handler, so other link handling
     * does not run through it. A single shared instance is created on the first getInstance call.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod {

        private static ClickableMovementMethod sInstance;

        public static ClickableMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new ClickableMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // The touch point is moved into text-layout coordinates: padding is removed and
                // scroll is added. For example, a touch at x = 50 with 10 px of total left padding
                // and no scroll gives x = 40. That value is then turned into a line and a
                // character offset.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at the touched offset returns every CustomSpan covering that
                // character. Only the first one is used.
                CustomSpan[] clickSpans = buffer.getSpans(off, off, CustomSpan.class);

                // On a span, ACTION_DOWN highlights it by selecting its range and ACTION_UP runs
                // its onClick. Both return true so the widget does not also treat them as a plain
                // touch. Off a span, the selection is cleared and false is returned.
                if (clickSpans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        clickSpans[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(clickSpans[0]),
                                buffer.getSpanEnd(clickSpans[0]));
                    }
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }

            return false;
        }
    }

    /**
     * Foreground color span with an abstract click hook, which lets ClickableMovementMethod find
     * tappable ranges by type. It is an inner class, so instances belong to a fragment instance.
     * The Parcel constructor rebuilds the color from a parcel, as ForegroundColorSpan does.
     */
    public abstract class CustomSpan extends ForegroundColorSpan {


        public CustomSpan(@ColorInt int color) {
            super(color);
        }

        public CustomSpan(Parcel src) {
            super(src);
        }

        public abstract void onClick(View tv);
    }

    /**
     * Concrete CustomSpan whose onClick does nothing. populateFields creates anonymous subclasses
     * of it that call super and then add the navigation behavior.
     */
    public class ClickableRoundedBackgroundSpan extends CustomSpan {


        public ClickableRoundedBackgroundSpan(@ColorInt int color) {
            super(color);
        }


        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Builds one view per field in mainData and inserts it into parent at index count. Address,
     * education and experience fields become read-only summaries with an edit action. Fields of
     * other types (dates, selects, colleague pickers, media, signature) get their own widgets.
     * Text-like fields split by key into kid lists, social media handles, phone numbers and plain
     * inputs. Every editable input gets textWatcher, and most get setId(field.key.hashCode()) so
     * they can be found again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void populateFields() {
        KUtility utility = KUtility.INSTANCE;
        for (int count = 0; count < mainData.size(); count++) {

            final KeyValue field = (KeyValue) mainData.get(count);
            // Address, education and experience fields skip this chain and are summarised in the
            // final else branch.
            if (!field.isAddress && !field.isEducation && !field.isExperiance) {
                // Types "text", "multi_line" and empty skip to the key-based branches further
                // down. Every other type is handled by type here.
                if (!field.type.equals("text") && !field.type.equals("multi_line") && !field.type.isEmpty()) {
                    if (field.type.equals("date")) {
                        RelativeLayout editLabelField = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);

                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);

                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        final TextInputLayout profile_name = editLabelField.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml(field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                        profile_name.setEnabled(field.editable);
                        // The input is made non-focusable so that a tap goes to the click
                        // listener, which picks the date, instead of opening a keyboard.
                        profile_name.getEditText().setFocusable(false);
                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }


                        profile_name.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.project_calendar, 0);
                        profile_name.setPadding(15, 10, 10, 10);
                        boolean isBirthDateYear = false;
                        // Empty values and "0" leave the input blank and set no Date tag. getData
                        // then reports a mandatory error or sends an empty value.
                        if (field.value != null && !field.value.isEmpty() && !field.value.equals("0")) {
                            // Values of up to 10 characters, or up to 11 with a leading minus, are
                            // taken as epoch seconds and turned into milliseconds by appending
                            // "000". For example, "1600000000" becomes "1600000000000". The
                            // model's value is changed in place. A later rebuild sees 13
                            // characters and does not append again.
                            if ((field.value.startsWith("-") && field.value.length() <= 11) || field.value.length() <= 10) {
                                field.value += "000";
                            }
                            try {
                                String value = TimeUtility.getFormatForEventDate(Long.parseLong(field.value));

                                // When the formatted date contains ", 1910", that text is removed
                                // and the field is treated as having no year. Fields with
                                // isShowYear false are also formatted without the year.
                                if (value.contains(", 1910")) {
                                    value = value.replace(", 1910", "");
                                    isBirthDateYear = true;
                                }
                                if (isBirthDateYear || !field.isShowYear)
                                    value = TimeUtility.getFormatForEventDateWithoutYear(Long.parseLong(field.value));
                                profile_name.getEditText().setText(value);
                                profile_name.getEditText().setSelection(value.length());
                                long dateTimeStamp = Long.parseLong(field.value);
                                // The Date stored as the default tag is what getData converts back
                                // to seconds. The displayed text is never parsed back.
                                profile_name.setTag(new Date(dateTimeStamp));
                            } catch (Exception e) {
                                e.printStackTrace();
                                profile_name.getEditText().setText(field.value);
                            }
                        }
                        profile_name.getEditText().addTextChangedListener(textWatcher);
                        // The raw value, after any "000" suffix, goes under a separate tag key.
                        // The default tag, which holds the Date, is not overwritten.
                        profile_name.setTag(R.string.fa_key, field.value);
                        // The click listener receives the no-year flag computed above along with
                        // the field and its layout, so the picker can handle dates stored without
                        // a year.
                        profile_name.getEditText().setOnClickListener(new ProfileDateFieldClickListener(this, isBirthDateYear, field, profile_name));

                        // The id comes from the key's hash, so the same key always maps to the
                        // same view id across rebuilds.
                        profile_name.setId(field.key.hashCode());
                        parent.addView(editLabelField, count);
                    } else if (field.type.equals("select") && (((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information"))) {
                        RelativeLayout editLabelField = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        final TextInputLayout profile_name = editLabelField.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml(field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(field.value)) {
                            profile_name.getEditText().setText(Utility.toCamelCase(field.value));
                        }
                        profile_name.setEnabled(field.editable);
                        profile_name.getEditText().setFocusable(false);
                        profile_name.setPadding(15, 10, 10, 10);
                        profile_name.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_menu, 0);

                        profile_name.getEditText().addTextChangedListener(textWatcher);

                        profile_name.getEditText().setOnClickListener(new View.OnClickListener() {

                            @Override

                            public void onClick(View v) {
                                final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                                alert.setTitle(field.label);
                                alert.setIcon(0);
                                alert.setCancelable(true);
                                ArrayList<String> options;
                                if (field.isOptionArray) {
                                    options = new ArrayList<>();
                                    for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                        options.add((String) field.optionsList.get(key));
                                    }
                                } else {
                                    options = new ArrayList<String>(field.optionsModel.keySet());
                                }
                                // The current text is compared to each option ignoring case. The
                                // last match becomes the preselected row, and -1 preselects
                                // nothing. Each option is camel-cased after the comparison, so the
                                // dialog shows camel-cased labels.
                                int selected = -1;
                                for (int i = 0; i < options.size(); i++) {
                                    if (profile_name.getEditText().getText().toString().equalsIgnoreCase(options.get(i).toString())) {
                                        selected = i;
                                    }
                                    options.set(i, Utility.toCamelCase(options.get(i)));
                                }
                                // The positive button empties the field instead of confirming. A
                                // choice is made by tapping a row, which also closes the dialog.
                                alert.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        profile_name.getEditText().setText("");
                                    }
                                });
                                final String[] optionArray = options.toArray(new String[options.size()]);
                                alert.setSingleChoiceItems(optionArray, selected, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String option = optionArray[which];
                                        profile_name.getEditText().setText(Utility.toCamelCase(option));
                                        dialog.dismiss();
                                    }
                                }).create().show();
                            }
                        });
                        profile_name.setId(field.key.hashCode());
                        parent.addView(editLabelField, count);
                    } else if (field.type.equals("select")) {
                        RelativeLayout editLabelField = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        final TextInputLayout profile_name = editLabelField.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml(field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(field.value)) {
                            profile_name.getEditText().setText(Utility.toCamelCase(field.value));
                            profile_name.getEditText().setText(field.value);
                        }
                        profile_name.setEnabled(field.editable);
                        profile_name.getEditText().setFocusable(false);
                        profile_name.setPadding(15, 10, 10, 10);
                        profile_name.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_menu, 0);

                        profile_name.getEditText().addTextChangedListener(textWatcher);

                        profile_name.getEditText().setOnClickListener(new View.OnClickListener() {

                            @Override

                            public void onClick(View v) {
                                final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                                alert.setTitle(Utility.toCamelCase(field.label));
                                alert.setIcon(0);
                                alert.setCancelable(true);
                                String[] options;
                                if (field.isOptionArray) {
                                    ArrayList<String> optionss = new ArrayList<>();
                                    for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                        optionss.add((String) field.optionsList.get(key));
                                    }
                                    options = optionss.toArray(new String[field.optionsList.keySet().size()]);
                                } else {
                                    options = field.options.split(",");
                                }


                                int selected = -1;
                                for (int i = 0; i < options.length; i++) {
                                    if (profile_name.getEditText().getText().toString().equalsIgnoreCase(options[i].trim())) {
                                        selected = i;
                                    }
                                    options[i] = Utility.toCamelCase(options[i]);
                                }
                                alert.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        profile_name.getEditText().setText("");
                                    }
                                });
                                alert.setSingleChoiceItems(options, selected, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // options was camel-cased in place by the preselect loop,
                                        // so the text written back is the camel-cased label.
                                        String option = options[which];
                                        profile_name.getEditText().setText(option);
                                        dialog.dismiss();
                                    }
                                }).create().show();

                            }
                        });

                        profile_name.setId(field.key.hashCode());
                        parent.addView(editLabelField, count);
                    } else if (field.type.equals("multi_select") && (((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information"))) {
                        RelativeLayout editLabelField = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        final TextInputLayout profile_name = editLabelField.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml(field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));

                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(field.value.trim())) {
                            profile_name.getEditText().setText(Utility.toCamelCase(field.value));
                            profile_name.getEditText().setText(field.value);
                        }
                        profile_name.setEnabled(field.editable);
                        profile_name.getEditText().setFocusable(false);
                        profile_name.setPadding(15, 10, 10, 10);
                        profile_name.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_menu, 0);

                        profile_name.getEditText().addTextChangedListener(textWatcher);

                        profile_name.getEditText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                                alert.setTitle(field.label);
                                alert.setIcon(0);
                                alert.setCancelable(true);

                                ArrayList<String> options = new ArrayList<>();
                                if (field.isOptionArray) {
                                    for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                        options.add((String) field.optionsList.get(key));
                                    }
                                } else {
                                    options = new ArrayList<String>(field.optionsModel.keySet());
                                }
                                final boolean[] checkedItems = new boolean[options.size()];
                                String oldData = profile_name.getEditText().getText().toString();
                                // When the field is empty, every item starts unchecked, which is
                                // the default for a new boolean array.
                                if (!TextUtils.isEmpty(oldData)) {
                                    for (int i = 0; i < options.size(); i++) {
                                        // Matching is by substring, ignoring case. An option is
                                        // checked whenever its label appears anywhere in the text.
                                        // For example, the text "Art, Music" checks both "Art" and
                                        // "Music".
                                        if (oldData.toLowerCase().contains(options.get(i).toLowerCase())) {
                                            checkedItems[i] = true;
                                        } else {
                                            checkedItems[i] = false;
                                        }
                                    }
                                }
                                profile_name.setTag(checkedItems);
                                String[] data = options.toArray(new String[options.size()]);
                                // Only the OK button carries the selection back. It receives the
                                // input layout and the option labels. Cancelling the dialog leaves
                                // the text unchanged.
                                alert.setPositiveButton(getString(R.string.ok), new DialogChoiceListener(profile_name, data, 0));

                                alert.setMultiChoiceItems(data, checkedItems, new MultiChoiceTagListener(profile_name)).create().show();
                            }
                        });


                        profile_name.setId(field.key.hashCode());
                        parent.addView(editLabelField, count);
                    } else if (field.type.equals("multi_select")) {
                        RelativeLayout editLabelField = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        final TextInputLayout profile_name = editLabelField.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml(field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                        if (field.label.equalsIgnoreCase("YMCA Areas of Interest") && getResources().getBoolean(R.bool.isYMCAApp)) {
                            editLabelField.findViewById(R.id.changeEmailid).setVisibility(View.VISIBLE);
                            TextView changeEmail = editLabelField.findViewById(R.id.changeEmailid);
                            changeEmail.setMovementMethod(LinkMovementMethod.getInstance());
                            changeEmail.setText(utility.fromHtml("<a href=\"https://advocacy.example/action_center\">Community Action Center</a>"));
                        }
                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(field.value)) {
                            profile_name.getEditText().setText(field.value);
                        }
                        profile_name.setEnabled(field.editable);
                        profile_name.getEditText().setFocusable(false);
                        profile_name.setPadding(15, 10, 10, 10);
                        profile_name.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_menu, 0);

                        profile_name.getEditText().addTextChangedListener(textWatcher);

                        profile_name.getEditText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                                alert.setTitle(field.label);
                                alert.setIcon(0);
                                alert.setCancelable(true);
                                String[] options;
                                if (field.isOptionArray) {
                                    ArrayList<String> optionss = new ArrayList<>();
                                    for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                        optionss.add((String) field.optionsList.get(key));
                                    }
                                    options = optionss.toArray(new String[field.optionsList.keySet().size()]);
                                } else {
                                    options = field.options.split(",");
                                }
                                // Here the check states are always recomputed, even when the text
                                // is empty, using the same case-insensitive substring test.
                                final boolean[] checkedItems = new boolean[options.length];
                                String oldData = profile_name.getEditText().getText().toString();
                                for (int i = 0; i < options.length; i++) {
                                    if (oldData.toLowerCase().contains(options[i].toLowerCase())) {
                                        checkedItems[i] = true;
                                    } else {
                                        checkedItems[i] = false;
                                    }
                                }
                                profile_name.setTag(checkedItems);
                                alert.setPositiveButton(getString(R.string.ok), new CheckedItemsDialogListener(profile_name, options));
                                alert.setMultiChoiceItems(options, checkedItems, new TagMultiChoiceListener(profile_name)).create().show();
                            }
                        });

                        profile_name.setId(field.key.hashCode());
                        parent.addView(editLabelField, count);
                    } else if (field.type.equals("user_typeahead")) {
                        RelativeLayout editLabelField = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        final TextInputLayout profile_name = editLabelField.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml((field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : ""))));
                        profile_name.setEnabled(field.editable);
                        profile_name.setPadding(15, 10, 10, 10);
                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }

                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        profile_name.getEditText().setOnClickListener(new MultiActionClickListener6(this, field, 1));
                        profile_name.getEditText().setFocusable(field.isAllowFreeFlowing);

                        if (field.isValueList && !field.valueList.isEmpty()) {
                            new SpannableStringBuilder();
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.user_fields, null, false);
                            TextView textView = view.findViewById(R.id.field);
                            textView.setMovementMethod(ClickableMovementMethod.getInstance());
                            // The chip builder uses 5 px of text padding, 20 px between chips and
                            // alignment 0. Each KeyValue in valueList becomes one chip.
                            RoundedCornersBackgroundSpan.Builder rounderdCornerSpanBuilder = new RoundedCornersBackgroundSpan.Builder(getContext())
                                    .setTextPadding(5.0f)
                                    .setTextAlignment(0)
                                    .setPartsSpacing(20.0f);
                            for (KeyValue keyValue : (java.util.List<KeyValue>) field.valueList) {
                                // The "~~" marker that getData puts in front of free text is
                                // removed for display. Chips with an empty key, which are free
                                // text, are drawn black. Chips with a colleague key use the theme
                                // color.
                                SpannableString spannableString = new SpannableString(keyValue.value.replace("~~", ""));

                                spannableString.setSpan(new ClickableRoundedBackgroundSpan(getResources().getColor((keyValue.key == null || keyValue.key.isEmpty()) ? R.color.black : R.color.theme_color)) {
                                    @Override
                                    public void onClick(View view) {
                                        super.onClick(view);
                                        view.invalidate();
                                        Intent profile = new Intent(getContext(), ColleagueProfileView.class);
                                        // Free-text chips have no colleague to open, so the click
                                        // stops here after the redraw. Keyed chips open
                                        // ColleagueProfileView with the key as "felixId".
                                        if (keyValue.key == null || keyValue.key.isEmpty()) {
                                            return;
                                        }
                                        profile.putExtra("felixId", keyValue.key);
                                        profile.putExtra("FROM_LINK", true);
                                        ((BaseActivity) getActivity()).isActivityPerformed = true;
                                        getContext().startActivity(profile);
                                    }
                                }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                rounderdCornerSpanBuilder.addTextPart(spannableString);
                            }
                            profile_name.getEditText().setText(rounderdCornerSpanBuilder.build());

                        }

                        parent.addView(editLabelField, count);
                    } else if (field.type.equals("media")) {
                        RelativeLayout attachmentView = new RelativeLayout(getContext());
                        parent.addView(attachmentView, count);

                    } else if (field.key.equals("signature")) {
                        View signatureView = LayoutInflater.from(getContext()).inflate(R.layout.profile_signature_item, null);
                        TextView label = signatureView.findViewById(R.id.singatureLabel);
                        TextView signatureTextView = signatureView.findViewById(R.id.signatureText);
                        SimpleDraweeView imageView = signatureView.findViewById(R.id.image);
                        signatureView.findViewById(R.id.editSignature).setVisibility(View.VISIBLE);
                        signatureView.findViewById(R.id.editSignature).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), SignaturePadActivity.class);
                                if (getContext() instanceof BaseActivity) {
                                    (((BaseActivity) getContext())).isActivityPerformed = true;
                                }
                                startActivityForResult(intent, 2020);

                            }
                        });
                        label.setText(field.label);
                        if (field.type.equals("name")) {
                            signatureTextView.setText(field.value);
                            Typeface fontFamily = utility.getRequiredFont(field.options, getContext());
                            signatureTextView.setTypeface(fontFamily);
                            signatureTextView.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            signatureTextView.setVisibility(View.GONE);
                            loadImage(imageView, field.value);
                        }
                        parent.addView(signatureView, count);
                        this.signatureLayout = (RelativeLayout) signatureView;
                    } else {
                        RelativeLayout attachmentView = new RelativeLayout(getContext());
                        parent.addView(attachmentView, count);
                    }

                } else if (field.key.equals("kid")) {
                    RelativeLayout controlLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.kid_edit_layout, null, false);
                    LinearLayout childrenLayout = controlLayout.findViewById(R.id.kid_child_view);
                    ((TextView) controlLayout.findViewById(R.id.label)).setText(field.label);
                    if (field.infoText == null || field.infoText.isEmpty()) {
                        controlLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                    } else {
                        View mInfoIcon = controlLayout.findViewById(R.id.infoIcon);
                        mInfoIcon.setTag(field.infoText);
                        mInfoIcon.setVisibility(View.VISIBLE);
                        mInfoIcon.setOnClickListener(this);
                    }
                    if (field.visibilityEnabled) {
                        SwitchCompat switch_privacy = controlLayout.findViewById(R.id.isPrivate);
                        switch_privacy.setVisibility(View.VISIBLE);
                        switch_privacy.setChecked(field.isPrivate);
                    } else {
                        controlLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                    }
                    PressEffectHelper.attach(controlLayout.findViewById(R.id.add_kid));
                    controlLayout.findViewById(R.id.add_kid).setOnClickListener(new AddKidClickListener(this, childrenLayout, field, 0));
                    for (int iCount = 0; iCount < field.valueList.size(); iCount++) {
                        final KeyValue keyValue = (KeyValue) field.valueList.get(iCount);
                        RelativeLayout editChildLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        final TextInputLayout profile_name = editChildLayout.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml(keyValue.label + (field.mandatory ? "<span style=\"color:red;\">*</span>" : "")));
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            profile_name.getEditText().setText(keyValue.value);
                        }
                        // The row's original position is stored as its tag. getData ignores it and
                        // renumbers rows by their current order.
                        profile_name.setTag(iCount);
                        profile_name.setPadding(40, 10, 10, 10);
                        profile_name.getEditText().addTextChangedListener(textWatcher);
                        addDeleteIcon(profile_name, childrenLayout);
                        childrenLayout.addView(editChildLayout, iCount);
                    }
                    // The id goes on the children container, not on the outer control layout, so a
                    // lookup by this key's hash finds the rows.
                    childrenLayout.setId(field.key.hashCode());
                    parent.addView(controlLayout, count);
                } else if (!field.key.equals("work_fax") && !field.key.equals("work_landline") && !field.key.equals("work_mobile")) {
                    // Social media handles appear only when the field has a value list. Each entry
                    // becomes a row whose brand icon is chosen by a substring of its key. The key
                    // is stored as the input's tag, and getData uses it as the JSON member name.
                    // Rows get no textWatcher and no id.
                    if (field.key.equals("social_media_handles")) {
                        if (field.isValueList) {
                            View editLabelField = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_header_layout, null, false);
                            if (field.infoText == null || field.infoText.isEmpty()) {
                                editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                            } else {
                                View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                                mInfoIcon.setTag(field.infoText);
                                mInfoIcon.setVisibility(View.VISIBLE);
                                mInfoIcon.setOnClickListener(this);
                            }
                            if (field.visibilityEnabled) {
                                SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                                switch_privacy.setVisibility(View.VISIBLE);
                                switch_privacy.setChecked(field.isPrivate);
                            } else {
                                editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                            }
                            editLabelField.findViewById(R.id.header_label).setVisibility(View.VISIBLE);
                            ((TextView) (editLabelField.findViewById(R.id.header_label))).setText(field.label);
                            editLabelField.findViewById(R.id.edit).setVisibility(View.GONE);
                            editLabelField.findViewById(R.id.list).setVisibility(View.VISIBLE);
                            LinearLayout linearLayout = editLabelField.findViewById(R.id.list);

                            for (final KeyValue sm : (java.util.List<KeyValue>) field.valueList) {
                                RelativeLayout vi = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                                TextView iCon = vi.findViewById(R.id.brandIcon);
                                if (sm.key.contains("facebook")) {
                                    iCon.setText(R.string.fab_fa_facebook_f);
                                } else if (sm.key.contains("twitter")) {
                                    iCon.setText(R.string.fab_fa_twitter);
                                } else if (sm.key.contains("instagram")) {
                                    iCon.setText(R.string.fab_fa_instagram);
                                } else if (sm.key.contains("snapchat")) {
                                    iCon.setText(R.string.fab_fa_snapchat_ghost);
                                }
                                iCon.setVisibility(View.VISIBLE);

                                final TextInputLayout tagName = vi.findViewById(R.id.edit_field);
                                // The hint is the camel-cased key with underscores turned into
                                // spaces, plus the red asterisk when the field is mandatory.
                                tagName.setHint(utility.fromHtml(Utility.toCamelCase(sm.key).replace("_", " ") + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                                tagName.setEnabled(field.editable);
                                tagName.setTag(sm.key);
                                tagName.setPadding(15, 10, 10, 10);
                                if (sm.value != null && !sm.value.isEmpty()) {
                                    tagName.getEditText().setText(sm.value);
                                }

                                linearLayout.addView(vi);
                            }
                            parent.addView(editLabelField, count);

                        }
                    } else {

                        // Plain single-line or multi-line input. It handles info and privacy
                        // controls, an optional link shown for email_id under the app-specific
                        // flag, line limits, a numeric keypad for desk_extn, a character limit and
                        // the skill picker. getData reads the input as child 1 of this layout.
                        RelativeLayout editLabelField = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.edit_field, null, false);
                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        if (field.key.equalsIgnoreCase("email_id") && getResources().getBoolean(R.bool.isYMCAApp)) {
                            editLabelField.findViewById(R.id.changeEmailid).setVisibility(View.VISIBLE);
                            TextView changeEmail = editLabelField.findViewById(R.id.changeEmailid);
                            changeEmail.setMovementMethod(LinkMovementMethod.getInstance());
                            changeEmail.setText(utility.fromHtml("<a href=\"https://accounts.example/Home/ChangeAccountEmail\">Change Email</a>"));
                        }

                        final TextInputLayout profile_name = editLabelField.findViewById(R.id.edit_field);
                        profile_name.setHint(utility.fromHtml(field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                        profile_name.setEnabled(field.editable);
                        profile_name.setPadding(15, 10, 10, 10);
                        EditText value = profile_name.getEditText();
                        if (field.infoText == null || field.infoText.isEmpty()) {
                            editLabelField.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                        } else {
                            View mInfoIcon = editLabelField.findViewById(R.id.infoIcon);
                            mInfoIcon.setTag(field.infoText);
                            mInfoIcon.setVisibility(View.VISIBLE);
                            mInfoIcon.setOnClickListener(this);
                        }
                        if (field.visibilityEnabled) {
                            SwitchCompat switch_privacy = editLabelField.findViewById(R.id.isPrivate);
                            switch_privacy.setVisibility(View.VISIBLE);
                            switch_privacy.setChecked(field.isPrivate);
                        } else {
                            editLabelField.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                        }
                        // Multi-line fields are capped at 8 lines. When they start empty they also
                        // get 4 minimum lines and top-left gravity, so the box opens tall with the
                        // cursor at the top. All other fields are kept to one line.
                        if (!TextUtils.isEmpty(field.value)) {
                            value.setText(field.value);
                            value.setSelection(field.value.length());
                            if (field.type.equals("multi_line")) {
                                value.setMaxLines(8);
                            } else {
                                value.setMaxLines(1);
                            }
                        } else {
                            if (field.type.equals("multi_line")) {
                                value.setMinLines(4);
                                value.setMaxLines(8);
                                value.setGravity(Gravity.TOP | Gravity.LEFT);
                            } else
                                value.setMaxLines(1);
                        }
                        value.addTextChangedListener(textWatcher);
                        // Only the keypad changes. getData's mandatory path additionally requires
                        // desk_extn to match digits with an optional decimal part.
                        if (field.key.equalsIgnoreCase("desk_extn")) {
                            value.setInputType(InputType.TYPE_CLASS_NUMBER); //numeric keypad
                        }
                        profile_name.setId(field.key.hashCode());
                        Utility.setInputLengthFilter(profile_name.getEditText(), field.charLimit);

                        // For the key "Skill", matched ignoring case, on a server that isLatest
                        // reports as current, the input becomes a read-only list of skill names
                        // that opens the skills screen when tapped. The names come from the
                        // "selectedSkills" argument. When that list is empty and the arguments
                        // were not passed from the skills screen, it is filled from the field's
                        // valueList.
                        if (field.key.equalsIgnoreCase("Skill") && Utility.isServerVersionLatest(getContext())) {
                            if (getArguments() != null && getArguments().containsKey("selectedSkills")) {
                                StringBuilder ids = new StringBuilder();
                                ArrayList<SkillModel> selectedSkills = getArguments().getParcelableArrayList("selectedSkills");
                                if (!getArguments().getBoolean("fromSkill") && selectedSkills.isEmpty() && !field.valueList.isEmpty()) {
                                    for (KeyValue modal : (java.util.List<KeyValue>) field.valueList) {
                                        selectedSkills.add(new SkillModel(modal.key, modal.value));
                                    }
                                }
                                // Names are joined with commas and no spaces. For example, two
                                // skills named A and B show as "A,B".
                                for (int i = 0; i < selectedSkills.size(); i++) {
                                    ids.append(selectedSkills.get(i).name);
                                    if (i != selectedSkills.size() - 1)
                                        ids.append(",");
                                }


                                value.setText(ids.toString());
                                value.setFocusable(false);
                                value.setMaxLines(5);
                            }
                            value.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((EditProfileScreen) getActivity()).showSkillsFragment(field.key, field.label);

                                }
                            });

                        }

                        parent.addView(editLabelField, count);
                    }
                } else {
                    // Phone field with a country code and a number. The stored value is split into
                    // the two inputs, a matching entry of the country_code array is found, and the
                    // matching index is saved as the code input's tag so the picker preselects it.
                    LinearLayout addLinearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.phone_field_edit, null, false);

                    if (field.infoText == null || field.infoText.isEmpty()) {
                        addLinearLayout.findViewById(R.id.infoIcon).setVisibility(View.GONE);
                    } else {
                        View mInfoIcon = addLinearLayout.findViewById(R.id.infoIcon);
                        mInfoIcon.setTag(field.infoText);
                        mInfoIcon.setVisibility(View.VISIBLE);
                        mInfoIcon.setOnClickListener(this);
                    }
                    if (field.visibilityEnabled) {
                        SwitchCompat switch_privacy = addLinearLayout.findViewById(R.id.isPrivate);
                        switch_privacy.setVisibility(View.VISIBLE);
                        switch_privacy.setChecked(field.isPrivate);
                    } else {
                        addLinearLayout.findViewById(R.id.isPrivate).setVisibility(View.GONE);
                    }
                    TextInputLayout country = addLinearLayout.findViewById(R.id.number);
                    country.setHint(utility.fromHtml(field.label + (field.mandatory ? " <span style=\"color:red;\">*</span>" : "")));
                    country.setEnabled(field.editable);

                    EditText phoneNumber = country.getEditText();
                    phoneNumber.setMaxLines(1);
                    Utility.setInputLengthFilter(phoneNumber, field.charLimit);
                    country.setId(field.key.hashCode());
                    TextInputLayout country_code = addLinearLayout.findViewById(R.id.country_code);
                    String val = "";
                    String countryVal = "";
                    if (!TextUtils.isEmpty(field.value)) {
                        // A value containing ")" is split at its first ")". For example,
                        // "(+44)2071234567" gives the code text "(+44" and the number
                        // "2071234567". Otherwise the value is split at its first space, and a
                        // value with neither gets no code.
                        if (field.value.contains(")")) {
                            countryVal = field.value.substring(field.value.indexOf(")") + 1, field.value.length());
                            val = field.value.substring(0, field.value.indexOf(")"));
                            phoneNumber.setText(countryVal);
                            country_code.getEditText().setText(val);
                        } else if (field.value.contains(" ")) {

                            countryVal = field.value.substring(field.value.indexOf(" ") + 1, field.value.length());
                            val = field.value.substring(0, field.value.indexOf(" "));
                            phoneNumber.setText(countryVal);
                            country_code.getEditText().setText(val);
                        } else {
                            val = "";
                            phoneNumber.setText(field.value);
                            country_code.getEditText().setText("");
                        }
                    }
                    country_code.getEditText().setFocusable(false);
                    country_code.getEditText().addTextChangedListener(textWatcher);
                    phoneNumber.addTextChangedListener(textWatcher);
                    String[] countryArray = getResources().getStringArray(R.array.country_code);
                    boolean isCodeFound = false;
                    // When a code was split off, the first country_code entry in array order that
                    // contains the code text replaces it, and that entry's index becomes the tag.
                    if (!val.isEmpty()) {
                        String currentCode = country_code.getEditText().getText().toString();
                        for (int i = 0; i < countryArray.length; i++) {
                            if (countryArray[i].contains(currentCode)) {
                                country_code.getEditText().setText(countryArray[i]);
                                country_code.getEditText().setTag(i);
                                isCodeFound = true;
                                break;
                            }
                        }

                    } else {
                        // With no code in the value, the default comes from the country map entry
                        // for Engage.timeZone. If that entry is not in the array, indexOf gives -1
                        // and the array access throws. The empty catch then leaves isCodeFound
                        // false.
                        try {
                            String countryMapCode = utility.getCountryMapCode().get(Engage.timeZone);
                            int index = Arrays.asList(countryArray).indexOf(countryMapCode);
                            country_code.getEditText().setText(countryArray[index]);
                            country_code.getEditText().setTag(index);
                            if (index != -1) {
                                isCodeFound = true;
                            }
                        } catch (Exception e) {
                        }


                    }
                    // When no country entry matched, the whole stored value goes back into the
                    // number input and the code is left empty, so nothing the user saved is lost
                    // from view.
                    if (!isCodeFound) {
                        phoneNumber.setText(field.value);
                        country_code.getEditText().setText("");
                    }


                    country_code.getEditText().setOnClickListener(new View.OnClickListener() {

                        int selectedIndex = 189;

                        public void onClick(View v) {
                            final AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
                            alert.setTitle(field.label);
                            alert.setIcon(0);
                            alert.setCancelable(true);

                            String shortForm = KUtility.INSTANCE.getCountryMapCode().get(Engage.timeZone);
                            // Uses the index stored by the earlier match or pick. Without one, it
                            // looks up Engage.timeZone in the country map. -1 preselects
                            // nothing.
                            this.selectedIndex = v.getTag() == null ? Arrays.asList(countryArray).indexOf(shortForm) : (int) v.getTag();
                            final String[] options = getResources().getStringArray(R.array.country_code);



                            // Clearing sets the tag to -1, so the next time the dialog opens it
                            // preselects nothing instead of falling back to the time-zone default.
                            alert.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    country_code.getEditText().setText("");
                                    v.setTag(-1);
                                }
                            });
                            alert.setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    String option = options[which];
                                    // The chosen index is saved as the tag for the next dialog.
                                    // getData reads only the code text, from "(" onwards.
                                    v.setTag(which);
                                    country_code.getEditText().setText(option);
                                    dialog.dismiss();
                                }

                            }).create().show();
                        }
                    });

                    parent.addView(addLinearLayout, count);
                }
            } else {
                // Address, education and experience fields are shown read-only. A header with an
                // edit control sits above one item per group in subFieldsList, and tapping the
                // header goes to MultiFeedClickListener.
                View editLabelField = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_header_layout, null, false);
                ((TextView) (editLabelField.findViewById(R.id.header_label))).setText(field.label);
                editLabelField.findViewById(R.id.header_label).setVisibility(View.VISIBLE);
                editLabelField.findViewById(R.id.edit).setVisibility(View.VISIBLE);
                editLabelField.findViewById(R.id.list).setVisibility(View.VISIBLE);
                if (field.isAddress) {
                    // Address groups are read by position. Index 0 is the type, 1 and 2 are lines,
                    // 3 to 5 form a combined line, 6 is a country code shown through
                    // getCountryName, and 7 is a flag where "1" marks the primary address.
                    for (ArrayList<KeyValue> addresses : (java.util.List<ArrayList<KeyValue>>) field.subFieldsList) {
                        View addressLayoutItem = LayoutInflater.from(getContext()).inflate(R.layout.colleague_info_expandable_child_layout, null);
                        addressLayoutItem.findViewById(R.id.parentLayout).setVisibility(View.GONE);
                        addressLayoutItem.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
                        if (addresses.size() >= 1 && !addresses.get(0).value.isEmpty()) {
                            ((TextView) (addressLayoutItem.findViewById(R.id.address_type))).setText(addresses.get(0).value);
                            addressLayoutItem.findViewById(R.id.address_type).setVisibility(View.VISIBLE);
                        }
                        // Without a first line, the type stays visible while the line, the padding
                        // and the divider are removed, so a type-only address takes a compact row.
                        if (addresses.size() >= 2 && !addresses.get(1).value.isEmpty()) {
                            ((TextView) addressLayoutItem.findViewById(R.id.address_line1)).setText(addresses.get(1).value);
                            addressLayoutItem.findViewById(R.id.address_line1).setVisibility(View.VISIBLE);
                        } else {
                            addressLayoutItem.findViewById(R.id.address_type).setVisibility(View.VISIBLE);
                            addressLayoutItem.findViewById(R.id.address_line1).setVisibility(View.GONE);
                            addressLayoutItem.setPadding(0, 0, 0, 0);
                            addressLayoutItem.findViewById(R.id.divider).setVisibility(View.GONE);

                        }
                        if (addresses.size() >= 3 && !addresses.get(2).value.isEmpty()) {
                            ((TextView) (addressLayoutItem.findViewById(R.id.address_line2))).setText(addresses.get(2).value);
                            addressLayoutItem.findViewById(R.id.address_line2).setVisibility(View.VISIBLE);
                        } else {
                            addressLayoutItem.findViewById(R.id.address_line2).setVisibility(View.GONE);
                        }
                        // The combined line is index 3, a comma and space, then index 4 (turned
                        // into a state name using index 6 when there are at least seven entries)
                        // and a space, then index 5. For example, X, Y and Z give "X, <state for
                        // Y> Z". Nothing is shown when index 3 is empty.
                        if (addresses.size() >= 4 && !addresses.get(3).value.isEmpty()) {
                            String addressDetails = addresses.get(3).value + ", ";
                            if (addresses.size() >= 5 && !addresses.get(4).value.isEmpty()) {
                                addressDetails += (addresses.size() >= 7 ? Utility.getStateName(addresses.get(4).value, addresses.get(6).value) : addresses.get(4).value) + " ";
                            }
                            if (addresses.size() >= 6 && !addresses.get(5).value.isEmpty()) {
                                addressDetails += addresses.get(5).value;
                            }
                            ((TextView) (addressLayoutItem.findViewById(R.id.address_line3))).setText(addressDetails);
                            addressLayoutItem.findViewById(R.id.address_line3).setVisibility(View.VISIBLE);
                        }
                        if (addresses.size() >= 7 && !addresses.get(6).value.isEmpty()) {
                            ((TextView) addressLayoutItem.findViewById(R.id.address_country)).setText(Utility.getCountryName(addresses.get(6).value));
                            addressLayoutItem.findViewById(R.id.address_country).setVisibility(View.VISIBLE);
                        }
                        if (addresses.size() >= 8 && !addresses.get(7).value.isEmpty()) {

                            if ("1".equals(addresses.get(7).value)) {
                                ((TextView) addressLayoutItem.findViewById(R.id.address_primary)).setText(getString(R.string.str_primary_address));
                                addressLayoutItem.findViewById(R.id.address_primary).setVisibility(View.VISIBLE);
                            } else {
                                ((TextView) addressLayoutItem.findViewById(R.id.address_primary)).setText("");
                                addressLayoutItem.findViewById(R.id.address_primary).setVisibility(View.GONE);
                            }
                        }

                        ((LinearLayout) editLabelField.findViewById(R.id.list)).addView(addressLayoutItem);
                    }
                } else {
                    // Education and experience groups show one row per non-empty entry. Dates are
                    // reformatted, kid entries list their children one per line, and other values
                    // are rendered as HTML in the summary view.
                    for (ArrayList<KeyValue> fields : (java.util.List<ArrayList<KeyValue>>) field.subFieldsList) {
                        int pos = 0;
                        for (KeyValue keyValue : fields) {
                            pos++;
                            if (keyValue.value == null || keyValue.value.isEmpty()) {
                                continue;
                            }
                            View addressLayoutItem = LayoutInflater.from(getContext()).inflate(R.layout.profile_child_item, null);
                            ((TextView) (addressLayoutItem.findViewById(R.id.label))).setText(keyValue.label);
                            if (keyValue.type.equals("date")) {
                                if (!keyValue.value.equals("0")) {
                                    // Here only the length test applies, so 10-character second
                                    // values get "000" appended, and the appended value stays in
                                    // the model.
                                    if (keyValue.value.length() <= 10) {
                                        keyValue.value += "000";
                                    }
                                    try {
                                        String value = TimeUtility.getFormatForEventDate(Long.parseLong(keyValue.value));
                                        if (value.contains(", 1910")) {
                                            value = value.replace(", 1910", "");
                                        }
                                        ((TextView) addressLayoutItem.findViewById(R.id.label)).setText(value);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ((TextView) addressLayoutItem.findViewById(R.id.label)).setText(keyValue.value);
                                    }
                                }
                            } else if (keyValue.key.equals("kid")) {
                                if (keyValue.subFields.size() > 0) {
                                    String kiddRawValue = "";
                                    // Blank children are skipped. The trailing "<br>" is removed
                                    // before HTML parsing, so "a<br>b<br>" shows as two lines with
                                    // no empty line after them.
                                    for (KeyValue child : (java.util.List<KeyValue>) keyValue.subFields) {
                                        if (!child.value.trim().isEmpty()) {
                                            kiddRawValue += (child.value) + "<br>";
                                        }
                                    }
                                    if (!kiddRawValue.isEmpty()) {
                                        kiddRawValue = kiddRawValue.substring(0, kiddRawValue.length() - "<br>".length());
                                        ((TextView) addressLayoutItem.findViewById(R.id.label)).setText(utility.fromHtml(kiddRawValue));
                                    }
                                }
                            } else {
                                ((TextView) addressLayoutItem.findViewById(R.id.summary)).setText(utility.fromHtml(keyValue.value));
                            }
                            // pos counts every entry, including the skipped empty ones. The
                            // divider shows only on the row whose position equals the group size,
                            // so a group whose last entry is empty shows no divider.
                            addressLayoutItem.findViewById(R.id.dividerView).setVisibility((pos == fields.size() ? View.VISIBLE : View.GONE));
                            ((LinearLayout) editLabelField.findViewById(R.id.list)).addView(addressLayoutItem);
                        }
                    }
                }

                editLabelField.setOnClickListener(new MultiFeedClickListener(this, field, 0));
                parent.addView(editLabelField, count);
            }
        }
    }

    /**
     * Reads each field's view at the same index as its mainData entry. It returns a list of JSON
     * member strings such as ` "key": {"value":"x","private":false}`. It also writes the submitted
     * values, privacy and value lists back into the field objects. On the first validation failure
     * it shows a toast and returns null, which discards everything collected so far.
     */
    public ArrayList getData() {
        ArrayList data = new ArrayList();
        for (int i = 0; i < mainData.size(); i++) {
            String dates = "";
            KeyValue field = (KeyValue) mainData.get(i);
            // For the additional_information section, plain and phone entries also carry a "type"
            // member with the field's type.
            Boolean isAdditionalInformationKey = ((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information");
            if (field.key.equals("kid")) {
                // Child 3 of the kid control layout is the rows container. The field's subFields
                // and valueList are cleared first and rebuilt from the rows, so they reflect only
                // what is submitted.
                LinearLayout linearLayout = (LinearLayout) (((RelativeLayout) parent.getChildAt(i)).getChildAt(3));
                field.subFields.clear();
                field.valueList.clear();
                // With no rows, a mandatory field fails. An optional field sends an empty array
                // with no private member.
                if (linearLayout == null || linearLayout.getChildCount() <= 0) {
                    if (field.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                        return null;
                    } else {
                        data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":[]}");

                    }
                } else {
                    int count = linearLayout.getChildCount();
                    for (int iCount = 0; iCount < count; iCount++) {
                        TextInputLayout profile = (TextInputLayout) ((RelativeLayout) linearLayout.getChildAt(iCount)).getChildAt(1);
                        String mValue = profile.getEditText().getText().toString().trim();
                        // For a mandatory field, any blank row fails the whole form. For an
                        // optional field, blank rows are skipped but still use up a number. For
                        // example, rows "a", "", "b" are saved as child1 "a" and child3 "b".
                        if (field.mandatory) {
                            if (TextUtils.isEmpty(mValue)) {
                                MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                                return null;
                            } else {
                                dates += "\"" + Utility.encodeTags(mValue) + "\"" + ",";
                                KeyValue keyValue = new KeyValue(getString(R.string.child) + (iCount + 1), mValue);
                                keyValue.label = (getString(R.string.child) + (iCount + 1));
                                field.subFields.add(keyValue);
                                field.valueList.add(keyValue);
                            }
                        } else if (!TextUtils.isEmpty(mValue)) {
                            dates += "\"" + Utility.encodeTags(mValue) + "\"" + ",";
                            KeyValue keyValue = new KeyValue(getString(R.string.child) + (iCount + 1), mValue);
                            keyValue.label = (getString(R.string.child) + (iCount + 1));
                            field.subFields.add(keyValue);
                            field.valueList.add(keyValue);
                        }


                    }
                    // Only the trailing comma is removed. For example, "\"a\",\"b\"," becomes
                    // "\"a\",\"b\"" inside the value array.
                    if (!dates.isEmpty()) {
                        dates = dates.substring(0, dates.length() - 1);
                    }
                    boolean isPrivate = field.isPrivate;
                    if (field.visibilityEnabled) {
                        isPrivate = ((SwitchCompat) ((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.isPrivate)).isChecked();
                    }
                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":[" + dates + "],\"private\":" + isPrivate + "}");
                }
            } else if (field.key.equals("work_fax") || field.key.equals("work_landline") || field.key.equals("work_mobile")) {
                // Child 1 of the phone layout holds the code and number inputs. The number input
                // is child 1 of that container.
                LinearLayout country = (LinearLayout) ((LinearLayout) parent.getChildAt(i)).getChildAt(1);
                TextInputLayout country_code = country.findViewById(R.id.country_code);
                TextInputLayout numberInputLayout = (TextInputLayout) country.getChildAt(1);
                String code = country_code.getEditText().getText().toString().trim();
                String number = numberInputLayout.getEditText().getText().toString().trim();
                // A mandatory field needs both parts. An optional field may be left fully empty,
                // or may have a code without a number. A number without a code is rejected and
                // focus moves to the code.
                if (TextUtils.isEmpty(number) || TextUtils.isEmpty(code)) {
                    if (field.mandatory) {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                        return null;
                    }
                    if (!TextUtils.isEmpty(number) && TextUtils.isEmpty(code)) {
                        String _country_code = getString(R.string.country_code);
                        MAToast.makeText(getContext(), field.label + " " + getString(R.string.is_mandetory, _country_code), Toast.LENGTH_SHORT);
                        country_code.requestFocus();
                        return null;
                    }

                }
                String value = "";
                // The code text is cut from its first "(" and the number is appended directly. For
                // example, an entry ending "(+44)" with "2071234567" gives "(+44)2071234567",
                // which populateFields splits back at ")". Code text without "(" is prefixed
                // whole.
                if (TextUtils.isEmpty(code)) {
                    value = number;
                } else
                    value = code.substring(code.contains("(") ? code.indexOf("(") : 0, code.length()) + number;

                boolean isPrivate = field.isPrivate;
                if (field.visibilityEnabled) {
                    // The privacy switch is found inside child 0 of the phone layout, not through
                    // the inner container.
                    country = (LinearLayout) parent.getChildAt(i);
                    isPrivate = ((SwitchCompat) country.getChildAt(0).findViewById(R.id.isPrivate)).isChecked();
                }
                field.isPrivate = isPrivate;
                field.value = value;
                data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\""
                        + (isAdditionalInformationKey ? ",\"type\":\"" + field.type + "\"" : "") + ",\"private\":" + isPrivate + "}");
            } else if (field.key.equals("skill")) {
                TextInputLayout profile_name = (TextInputLayout) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
                ArrayList<SkillModel> selectedSkills = ((EditProfileScreen) getActivity()).selectedSkills;
                ArrayList<String> ids = new ArrayList<>();
                field.valueList.clear();
                for (SkillModel model : selectedSkills) {
                    ids.add(model.id);
                    field.valueList.add(new KeyValue(model.id, model.name));
                }
                boolean isprivate = field.isPrivate;
                if (field.visibilityEnabled) {
                    isprivate = ((SwitchCompat) (((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.isPrivate))).isChecked();
                }
                field.isPrivate = isprivate;
                data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + TextUtils.join(",", ids) + "\",\"private\":" + isprivate + "}");
                field.value = profile_name.getEditText().getText().toString();
                if (ids.isEmpty()) {
                    field.valueList.clear();
                    field.value = "";
                }
            } else if (field.type.equals("user_typeahead")) {
                TextInputLayout profile_name = (TextInputLayout) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
                ArrayList<String> ids = new ArrayList<>();
                field.valueList.clear();
                if (!selectedColleagues.isEmpty()) {
                    for (EngageUser model : (ArrayList<EngageUser>) selectedColleagues) {
                        ids.add(model.id);
                        field.valueList.add(new KeyValue(model.id, model.name));
                    }
                }

                boolean isprivate = field.isPrivate;
                if (field.visibilityEnabled) {
                    isprivate = ((SwitchCompat) (((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.isPrivate))).isChecked();
                }

                if (!ids.isEmpty()) {
                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + TextUtils.join(",", ids) + "\",\"private\":" + isprivate + "}");
                } else if (profile_name.getEditText().getText().length() != 0 && field.isAllowFreeFlowing) {
                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + "~~" + Utility.encodeTags(profile_name.getEditText().getText().toString().trim()) + "\",\"private\":" + isprivate + "}");
                    // The free-text entry is stored with an empty key, so a later picker seed
                    // skips it and the chip view draws it black.
                    field.valueList.add(new KeyValue("", "~~" + profile_name.getEditText().getText().toString().trim()));
                } else {
                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + "" + "\",\"private\":" + isprivate + "}");
                }
                field.isPrivate = isprivate;

            } else if (field.type.equals("media")) {
                ArrayList<String> mediaIds = new ArrayList<>();
                for (Attachment attachment : (java.util.List<Attachment>) field.attachments) {
                    mediaIds.add(attachment.id);
                }
                boolean isPrivate = field.isPrivate;
                if (!mediaIds.isEmpty()) {
                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + TextUtils.join(",", mediaIds) + "\"" + ",\"private\":" + isPrivate + ",\"type\":\"" + field.type + "\"}");
                }
                field.isPrivate = isPrivate;

            } else if (field.key.equals("social_media_handles")) {
                // The handles list is looked up by id inside the header layout. The privacy switch
                // is read from the layout's child 2.
                LinearLayout socialMediaLinearLayout = (LinearLayout) ((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.list);
                boolean isPrivate = field.isPrivate;
                if (field.visibilityEnabled) {
                    View headerView = ((RelativeLayout) parent.getChildAt(i)).getChildAt(2);
                    isPrivate = ((SwitchCompat) headerView.findViewById(R.id.isPrivate)).isChecked();
                }
                field.isPrivate = isPrivate;
                final int count = socialMediaLinearLayout.getChildCount();

                StringBuilder mValue = new StringBuilder();
                ArrayList<String> mImageIds = new ArrayList<>();
                for (int iCount = 0; iCount < count; iCount++) {
                    if (iCount != 0) {
                        mValue.append(",");
                    }
                    TextInputLayout tagName = (TextInputLayout) ((RelativeLayout) socialMediaLinearLayout.getChildAt(iCount)).getChildAt(1);
                    String smKey = (String) tagName.getTag();
                    String smValue = tagName.getEditText().getText().toString();
                    // A non-empty handle must match Patterns.WEB_URL, otherwise the form stops and
                    // focus moves to that input. Empty handles are allowed and sent as "".
                    if (smValue.length() != 0 && !Patterns.WEB_URL.matcher(smValue).matches()) {
                        MAToast.makeText(getContext(), getString(R.string.str_enter_valid_email), Toast.LENGTH_SHORT);
                        tagName.getEditText().requestFocus();
                        return null;
                    }
                    // Each handle becomes its own member, keyed by the row's tag, and the privacy
                    // flag follows them. For example, {"k1":"v1","k2":"","private":false}.
                    mValue.append("\"").append(smKey).append("\":").append("\"").append(smValue).append("\"");
                }
                mValue.append(",\"").append("private\":").append(field.isPrivate);
                Log.d(TAG, "social_media_handles: " + mValue.toString());
                data.add(" \"" + Utility.encodeTags(field.key) + "\": {" + mValue.toString() + "}");
            } else {
                if (!field.isExperiance && !field.isEducation && !field.isAddress) {
                    if (field.key.equalsIgnoreCase("signature")) {
                        // The signature is sent only when one was drawn in this session. Its type
                        // becomes "draw" and its value becomes the returned url, so a rebuild's
                        // non-name branch loads the new image.
                        if (signatureId != null) {
                            String signature = "\"" + Utility.encodeTags(field.key) + "\": {\"label\": \"" + field.key + "\"," +
                                    "\"mandatory\": false," +
                                    "\"key\": \"signature\"," +
                                    "\"type\": \"text\"," +
                                    "\"value\": {" +
                                    "\"type\": \"draw\"," +
                                    "\"signature\": " +
                                    "\"" + signatureId + "\"}}";
                            field.type = "draw";
                            field.value = signatureUrl;
                            data.add(signature);
                        }
                    } else {
                        // Child 1 of each plain field layout is the TextInputLayout. The privacy
                        // switch is used only when visibilityEnabled is set, otherwise the field's
                        // stored flag is kept.
                        TextInputLayout profile_name = (TextInputLayout) ((RelativeLayout) parent.getChildAt(i)).getChildAt(1);
                        boolean isPrivate = field.isPrivate;
                        if (field.visibilityEnabled) {
                            isPrivate = ((SwitchCompat) (((RelativeLayout) parent.getChildAt(i)).findViewById(R.id.isPrivate))).isChecked();
                        }
                        field.isPrivate = isPrivate;
                        if (field.mandatory) {
                            // The Date tag is turned back into epoch seconds by integer division.
                            // For example, 1600000000123 ms becomes "1600000000". A mandatory date
                            // with no tag fails.
                            if (field.type.equals("date")) {
                                if (profile_name.getTag() != null) {
                                    Date date = (Date) profile_name.getTag();
                                    field.value = "" + Math.round(date.getTime() / 1000L);
                                    data.add(" \"" + Utility.encodeTags(field.key) + "\": " + "{\"value\":\"" + Math.round(date.getTime() / 1000L) + "\"" + ",\"type\":\"" + field.type + "\"" + ",\"private\":" + isPrivate + "}");
                                } else {
                                    field.value = "";
                                    MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                                    return null;
                                }
                            } else {
                                // In additional_information, select and multi-select texts are
                                // turned into stored option keys. The field keeps the shown text
                                // as its value, while mValue becomes what is sent.
                                String mValue = profile_name.getEditText().getText().toString().trim();
                                if ((((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information") && (field.type.equalsIgnoreCase("multi_select") || field.type.equalsIgnoreCase("select")))) {
                                    if (field.isOptionArray) {
                                        String selectedOptions = "";
                                        for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                            String option = (String) field.optionsList.get(key);
                                            // Each option whose trimmed label appears in the text,
                                            // ignoring case, adds its key. For example, options
                                            // {"a":"Red","b":"Blue"} with the text "Red, Blue"
                                            // send "a,b".
                                            if (mValue.toLowerCase().contains(option.trim().toLowerCase())) {
                                                selectedOptions += key + ",";
                                            }
                                        }
                                        if (selectedOptions.length() > 0) {
                                            selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                                        }
                                        field.value = mValue;
                                        // For AI select, selected option should be in lower case
                                        mValue = field.type.equalsIgnoreCase("select") ? selectedOptions.toLowerCase() : selectedOptions;

                                    } else {
                                        // Here optionsModel keys are the shown labels and their
                                        // values are sent. The contains test is case-sensitive.
                                        // For example, {"Red":"r"} with the text "Red" sends "r".
                                        String selectedOptions = "";
                                        for (String key : (java.util.Set<String>) field.optionsModel.keySet()) {
                                            if (mValue.contains(key)) {
                                                selectedOptions += field.optionsModel.get(key) + ",";
                                            }
                                        }
                                        if (selectedOptions.length() > 0) {
                                            selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                                        }
                                        field.value = mValue;
                                        mValue = selectedOptions;
                                    }
                                } else if (field.key.equalsIgnoreCase("work_email")) {
                                    if (!Utility.isValidEmail(mValue)) {
                                        MAToast.makeText(getContext(), getString(R.string.is_not_valid, field.label), Toast.LENGTH_SHORT);
                                        return null;
                                    }
                                } else if (field.key.equalsIgnoreCase("desk_extn")) {
                                    // Accepts digits with an optional single decimal part. For
                                    // example, "123" and "12.5" pass, while "12a" and ".5" fail.
                                    if (!mValue.matches("\\d+(?:\\.\\d+)?")) {
                                        MAToast.makeText(getContext(), getString(R.string.is_not_valid, field.label), Toast.LENGTH_SHORT);
                                        return null;
                                    }

                                } else if (field.type.equalsIgnoreCase("multi_select") || field.type.equalsIgnoreCase("select")) {
                                    String selectedOptions = "";
                                    if (field.isOptionArray) {
                                        for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                            String option = (String) field.optionsList.get(key);
                                            if (mValue.toLowerCase().contains(option.trim().toLowerCase())) {
                                                selectedOptions += key + ",";
                                            }
                                        }
                                        if (selectedOptions.length() > 0) {
                                            selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                                        }
                                        field.value = mValue;
                                        mValue = selectedOptions;
                                    } else {
                                        for (String key : (java.util.Set<String>) field.optionsModel.keySet()) {
                                            if (mValue.contains(key)) {
                                                selectedOptions += field.optionsModel.get(key) + ",";
                                            }
                                        }
                                        if (selectedOptions.length() > 0) {
                                            selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                                        }
                                        field.value = mValue;
                                        mValue = field.type.equalsIgnoreCase("select") ? selectedOptions.toLowerCase() : selectedOptions;
                                    }
                                }
                                // A text that maps to no known option becomes empty here, so a
                                // mandatory select with unrecognised text fails as missing.
                                if (TextUtils.isEmpty(mValue)) {
                                    MAToast.makeText(getContext(), getString(R.string.is_mandetory, field.label), Toast.LENGTH_SHORT);
                                    return null;
                                } else {
                                    // Only first and last name copy the submitted text into
                                    // field.value. Other mandatory text fields leave the model
                                    // value as it was.
                                    if (field.key.equalsIgnoreCase("first_name") || field.key.equalsIgnoreCase("last_name")) {
                                        field.value = mValue;
                                    }
                                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + Utility.encodeTags(mValue) + "\"" + (isAdditionalInformationKey ? ",\"type\":\"" + field.type + "\"" : "") + ",\"private\":" + isPrivate + "}");
                                }
                            }
                        } else {
                            // An optional date without a tag sends an empty value with its type,
                            // instead of failing.
                            if (field.type.equals("date")) {
                                if (profile_name.getTag() != null) {
                                    Date date = (Date) profile_name.getTag();
                                    field.value = "" + Math.round(date.getTime() / 1000L);
                                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + Math.round(date.getTime() / 1000L) + "\"" + ",\"type\":\"" + field.type + "\"" + ",\"private\":" + isPrivate + "}");
                                } else {
                                    field.value = "";
                                    data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + "" + "\"" + ",\"type\":\"" + field.type + "\"" + ",\"private\":" + isPrivate + "}");
                                }
                            } else {
                                // Optional fields always store the trimmed text in the model
                                // before any option mapping replaces what is sent.
                                String value = profile_name.getEditText().getText().toString().trim();
                                field.value = value;
                                if ((((EditProfileScreen) getActivity()).profileData.key.equalsIgnoreCase("additional_information") && (field.type.equalsIgnoreCase("multi_select") || field.type.equalsIgnoreCase("select")))) {
                                    String selectedOptions = "";
                                    if (field.isOptionArray) {
                                        for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                            String option = (String) field.optionsList.get(key);
                                            if (value.toLowerCase().contains(option.trim().toLowerCase())) {
                                                selectedOptions += key + ",";
                                            }
                                        }
                                        if (selectedOptions.length() > 0) {
                                            selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                                        }
                                        field.value = value;
                                        value = selectedOptions;
                                    } else {
                                        // When options are just array of values
                                        for (String key : (java.util.Set<String>) field.optionsModel.keySet()) {
                                            // This optional path compares optionsModel keys
                                            // ignoring case and trimming, unlike the
                                            // case-sensitive mandatory path above.
                                            if (value.toLowerCase().contains(key.trim().toLowerCase())) {
                                                selectedOptions += field.optionsModel.get(key) + ",";
                                            }
                                        }
                                        if (selectedOptions.length() > 0) {
                                            selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                                        }
                                        field.value = value;
                                        value = selectedOptions;
                                    }
                                } else if (field.key.equalsIgnoreCase("work_email")) {
                                    // Email is validated only when something was typed, so an
                                    // optional email may be left empty.
                                    if (!value.trim().isEmpty() && !Utility.isValidEmail(value)) {
                                        MAToast.makeText(getContext(), getString(R.string.is_not_valid, field.label), Toast.LENGTH_SHORT);
                                        return null;
                                    }
                                } else if (field.type.equalsIgnoreCase("multi_select") || field.type.equalsIgnoreCase("select")) {
                                    // Without an option array, an optional select sends the text
                                    // itself rather than a mapped key, lowercased for single
                                    // select.
                                    if (!field.isOptionArray) {
                                        field.value = value;
                                        if (field.type.equalsIgnoreCase("select")) {
                                            value = value.toLowerCase();
                                        }
                                    } else {
                                        String selectedOptions = "";
                                        for (String key : (java.util.Set<String>) field.optionsList.keySet()) {
                                            String option = (String) field.optionsList.get(key);
                                            if (value.toLowerCase().contains(option.trim().toLowerCase())) {
                                                selectedOptions += key + ",";
                                            }
                                        }
                                        if (selectedOptions.length() > 0) {
                                            selectedOptions = selectedOptions.substring(0, selectedOptions.length() - 1);
                                        }
                                        field.value = value;
                                        value = selectedOptions;
                                    }
                                }
                                data.add(" \"" + Utility.encodeTags(field.key) + "\": {\"value\":\"" + Utility.encodeTags(value) + "\"" + (isAdditionalInformationKey ? ",\"type\":\"" + field.type + "\"" : "") + ",\"private\":" + isPrivate + "}");
                            }
                        }
                    }

                } else {
                    // Section-list fields prefer the activity's serialized result string for that
                    // section. Otherwise every group in subFieldsList is rebuilt as an object of `
                    // "key": {"value":"v","private":p}` members, with the field-level privacy flag
                    // and null values written as "".
                    if (field.isEducation) {
                        String mValue = ((EditProfileScreen) getActivity()).resultDataEducation;
                        if (mValue != null && !mValue.isEmpty()) {
                            data.add("\"" + Utility.encodeTags(field.key) + "\":" + "[" + mValue + "]");

                        } else {
                            ArrayList<String> jsonData = new ArrayList<>();
                            for (ArrayList<KeyValue> fields : (java.util.List<ArrayList<KeyValue>>) field.subFieldsList) {
                                ArrayList<String> inputData = new ArrayList<>();
                                for (KeyValue input : fields) {
                                    inputData.add(" \"" + Utility.encodeTags(input.key) + "\": {\"value\":\"" + (input.value == null ? "" : input.value) + "\",\"private\":" + field.isPrivate + "}");
                                }
                                jsonData.add("{" + TextUtils.join(",", inputData) + "}");
                            }
                            // Groups are joined into an array. For example, two education groups
                            // produce "key":[{...},{...}].
                            data.add("\"" + Utility.encodeTags(field.key) + "\":" + "[" + TextUtils.join(",", jsonData) + "]");
                        }
                    } else if (field.isExperiance) {
                        String mValue = ((EditProfileScreen) getActivity()).resultDataExperiance;
                        if (mValue != null && !mValue.isEmpty()) {
                            data.add("\"" + Utility.encodeTags(field.key) + "\":" + "[" + mValue + "]");

                        } else {
                            ArrayList<String> jsonData = new ArrayList<>();
                            for (ArrayList<KeyValue> fields : (java.util.List<ArrayList<KeyValue>>) field.subFieldsList) {
                                ArrayList<String> inputData = new ArrayList<>();
                                for (KeyValue input : fields) {
                                    inputData.add(" \"" + Utility.encodeTags(input.key) + "\": {\"value\":\"" + (input.value == null ? "" : input.value) + "\",\"private\":" + field.isPrivate + "}");
                                }
                                jsonData.add("{" + TextUtils.join(",", inputData) + "}");
                            }
                            data.add("\"" + Utility.encodeTags(field.key) + "\":" + "[" + TextUtils.join(",", jsonData) + "]");
                        }

                    } else if (field.isAddress) {
                        String mValue = ((EditProfileScreen) getActivity()).resultDatAddress;
                        if (mValue != null && !mValue.isEmpty()) {
                            data.add("\"" + Utility.encodeTags(field.key) + "\":" + "[" + mValue + "]");
                        } else {
                            ArrayList<String> jsonData = new ArrayList<>();
                            for (ArrayList<KeyValue> fields : (java.util.List<ArrayList<KeyValue>>) field.subFieldsList) {
                                ArrayList<String> inputData = new ArrayList<>();
                                for (KeyValue input : fields) {
                                    inputData.add(" \"" + Utility.encodeTags(input.key) + "\": {\"value\":\"" + (input.value == null ? "" : input.value) + "\",\"private\":" + field.isPrivate + "}");
                                }
                                jsonData.add("{" + TextUtils.join(",", inputData) + "}");
                            }
                            data.add("\"" + Utility.encodeTags(field.key) + "\":" + "[" + TextUtils.join(",", jsonData) + "]");
                        }

                    }

                }

            }

        }
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        parent = (LinearLayout) rootView.findViewById(R.id.parent);
        // The list is copied before populateFields runs, and populateFields needs both parent and
        // mainData set.
        mainData = new ArrayList<>(((EditProfileScreen) getActivity()).profileData.other);
        populateFields();
        return rootView;
    }

    /**
     * Only address, experience and education fields are reset, by replacing subFieldsList with
     * backupFieldList. Other fields keep whatever getData or the views last wrote.
     */
    @Override
    public void restoreData() {

        for (int i = 0; i < mainData.size(); i++) {
            KeyValue field = (KeyValue) mainData.get(i);
            if (field.isAddress || field.isExperiance || field.isEducation) {
                field.subFieldsList.clear();
                field.subFieldsList.addAll(field.backupFieldList);
            }


        }
    }


    /**
     * Keeps signature images 90 dp tall with wrap_content width, and sets the aspect ratio to
     * image width over height. Width is a float, so the division is not truncated. For example, a
     * 300 x 150 image gives 2.0. A null image info leaves the view unchanged.
     */
    void updateViewSize(SimpleDraweeView imageView, ImageInfo imageInfo) {
        if (imageInfo != null) {
            imageView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            imageView.getLayoutParams().height = UiUtility.dpToPx(getContext(), 90.0f);
            float width = imageInfo.getWidth();
            int height = imageInfo.getHeight();
            imageView.setAspectRatio(width / height);
        }
    }

    @Override
    public void onClick(View v) {
        // Only info icons are handled. The dialog message is the infoText that populateFields
        // stored as the icon's tag.
        if (v.getId() == R.id.infoIcon) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.customMaterialDialogNoTiitle);
            dialog.setMessage((String) v.getTag());
            dialog.setPositiveButton(getString(R.string.ok), DismissDialogClickListener.INSTANCE);
            dialog.create().show();

        }
    }
}
