/*
 * An editable text view that opens a picker of colleagues, teams or hashtags while the user types
 * after an @ or # symbol, and turns the picked row into a MentionSpan inside the text. A
 * TextWatcher drives it. onTextChanged finds the symbol before the cursor and gives the
 * MentionPickerAdapter a fresh list plus a filter string. beforeTextChanged makes a backspace next
 * to a span first select the span and then shrink or drop it, and afterTextChanged rewrites the
 * spans to match their display mode. onClick replaces the typed token with the chosen entry, and
 * the watcher is detached around every programmatic edit so those edits do not re-enter it.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.MultiAutoCompleteTextView;

import androidx.core.content.ContextCompat;

import com.chinalwb.are.AREditText;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.mentions.MentionSpan;
import com.ms.engage.mentions.Mentionable;
import com.ms.engage.mentions.MentionsEditable;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.ui.MentionModel;
import com.ms.engage.ui.MentionPickerAdapter;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

public class MentionMultiAutoCompleteTextView extends AREditText implements View.OnClickListener {
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Chooses which of the two offset formulas updateDropDownOffset uses; changed through
	 * setComposeView.
	 */
	boolean isComposeView = true;
	public LayoutInflater layoutInflater;
	/**
	 * Set to true by onTextChanged on every change to the text.
	 */
	public boolean isDirty = false;
	/**
	 * Turns on the # branch of onTextChanged; init sets it from a server capability check.
	 */
	public boolean isHashFilter = false;
	/**
	 * When false, typing @ never fills or filters the picker.
	 */
	public boolean isMentionEnable = true;
	/**
	 * Extra vertical pixels added to the drop-down offset; init replaces the 10 with 6 dp
	 * converted to pixels.
	 */
	public int dp_2 = 10;

	public MentionMultiAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public MentionMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MentionMultiAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all three constructors. It installs the editable factory, makes filtering start
	 * after one typed character, builds both tokenizers, sets multi-line text input with
	 * autocorrect, attaches the watcher, and finally registers this view as its own click
	 * listener.
	 */
	public void init(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Makes getText return a MentionsEditable, which the cast in getMentionsText and the span
		// lookups in beforeTextChanged depend on.
		setEditableFactory(MentionsEditableFactory.getInstance());
		setThreshold(1);

		mentionTokenizer 		= new MentionTokenizer();
		hashTagTokenizer 		= new HashTagTokenizer();

		// Only the mention tokenizer is registered with the base class; the hashtag tokenizer is
		// used only by onClick to locate a # token.
		super.setTokenizer(mentionTokenizer);
		
		int inputType = InputType.TYPE_CLASS_TEXT;
		inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		this.setInputType(inputType);
		this.setSingleLine(false);
		this.addTextChangedListener(textWatcher);
		setDropDownBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window_shadow_bg));
		// Integer math divides before multiplying, so a 1000 px wide display gives 333 * 2 = 666
		// px rather than 667.
		setDropDownWidth(UiUtility.getDisplayPixelWidth(context) / 3 * 2);
		dp_2 = UiUtility.dpToPx(context, 6.0f);
		isHashFilter = Utility.isServerVersion14_2(context);
		
		clickListener = this;
	}
	
	private MentionTokenizer mentionTokenizer;
	private HashTagTokenizer hashTagTokenizer;

	/**
	 * Treats a token as the text between the nearest @ before the cursor and the cursor itself.
	 */
	public class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

		public int findTokenStart(CharSequence text, int cursor) {
			char tokenSymbol = '@';

			int i = cursor;
			while (i > 0 && text.charAt(i - 1) != tokenSymbol) {
				i--;
			}
			while (i < cursor && text.charAt(i) == tokenSymbol) {
				i++;
			}
			return i;
		}

		/**
		 * The token always ends at the cursor, and a negative cursor is clamped to 0.
		 */
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			return i < 0 ? 0 : i;
		}

		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();
			while (i > 0 && text.charAt(i - 1) == '@') {
				i--;
			}
			if (i > 0 && text.charAt(i - 1) == '@') {
				return text.subSequence(0, text.length() - 1);
			}
			// The completion text gets a trailing space; any spans on it are copied onto the new
			// SpannableString so they survive the append.
			if (text instanceof Spanned) {
				SpannableString sp = new SpannableString(text + " ");
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
						Object.class, sp, 0);
				return sp;
			} else {
				return text + " ";
			}
		}
	}

	/**
	 * Same scheme as MentionTokenizer but keyed on '#'; onClick uses it when the text after the
	 * last '#' holds no '@'.
	 */
	public class HashTagTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		
		public int findTokenStart(CharSequence text, int cursor) {
			char tokenSymbol = '#';

			int i = cursor;
			while (i > 0 && text.charAt(i - 1) != tokenSymbol) {
				i--;
			}
			while (i < cursor && text.charAt(i) == tokenSymbol) {
				i++;
			}
			return i;
		}

		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			return i < 0 ? 0 : i;
		}

		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();
			while (i > 0 && text.charAt(i - 1) == '#') {
				i--;
			}
			if (i > 0 && text.charAt(i - 1) == '#') {
				return text.subSequence(0, text.length() - 1);
			}
			if (text instanceof Spanned) {
				SpannableString sp = new SpannableString(text + " ");
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
						Object.class, sp, 0);
				return sp;
			} else {
				return text + " ";
			}
		}
	}

	/**
	 * Single shared factory; each editable it creates wraps its source in a MentionsEditable.
	 */
	public static class MentionsEditableFactory extends Editable.Factory {
		private static MentionsEditableFactory instance = new MentionsEditableFactory();

		public static MentionsEditableFactory getInstance() {
			return instance;
		}

		public Editable newEditable(CharSequence source) {
			return new MentionsEditable(source);
		}
	}

	/**
	 * Guards the detach, refresh and reattach sequence in afterTextChanged.
	 */
	private final Object lock = new Object();
	private OnClickListener clickListener;

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		// The watcher removes itself while refreshMentionSpans edits s, because those replace and
		// delete calls would otherwise call back into this watcher.
		public void afterTextChanged(Editable s) {
			if (s == null)
				return;

			synchronized (lock) {
				removeTextChangedListener(textWatcher);
				refreshMentionSpans(s, false);
				addTextChangedListener(textWatcher);
			}

		}

		// A span is looked up as ending one character before the cursor first, then as ending at
		// the cursor.
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Auto-delete entire mentions when typing backspace after
			// mention

			final int selectionStart = getSelectionStart();
			final MentionsEditable content = getMentionsText();
			MentionSpan mentionSpan = content.getMentionSpanEndingAt(selectionStart - 1);
			if (mentionSpan == null) {
				mentionSpan = content.getMentionSpanEndingAt(selectionStart);
			}

			// count == after + 1 means exactly one character is being removed, e.g. a backspace
			// with count 1 and after 0. The first such press only marks the span as selected. The
			// next press moves a FULL span with PARTIAL_NAME_DELETE style to PARTIAL, and any
			// other span to NONE, and afterTextChanged then rewrites or deletes its text.
			if (count == (after + 1) && mentionSpan != null) {
				if (mentionSpan.isSelected()) {
					Mentionable.MentionDeleteStyle deleteStyle = mentionSpan
							.getMention().getDeleteStyle();
					Mentionable.MentionDisplayMode displayMode = mentionSpan
							.getDisplayMode();

					if (deleteStyle == Mentionable.MentionDeleteStyle.PARTIAL_NAME_DELETE
							&& displayMode == Mentionable.MentionDisplayMode.FULL) {
						mentionSpan
								.setDisplayMode(Mentionable.MentionDisplayMode.PARTIAL);
					} else {
						mentionSpan
								.setDisplayMode(Mentionable.MentionDisplayMode.NONE);
					}
				} else {
					mentionSpan.setSelected(true);
				}
			}
		}

		// Skipped while the base class is inserting a completion. Otherwise the picker is
		// refreshed only when the text length differs from lastTextLength, so a same-length
		// replacement clears the list instead.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String typedWord = s.toString();
			isDirty = true;

			if (!isPerformingCompletion()) {
				if (!TextUtils.isEmpty(typedWord) && typedWord.length() > 0) {

					if (typedWord.length() != lastTextLength) {
						// text has changed
						lastTextLength = typedWord.length();
						int cursorPosition = getSelectionEnd();

						// A cursor at 0 is treated as 1, so the symbol search below always starts
						// from index 1 or later.
						if (cursorPosition < 1) {
							cursorPosition = 1;
						}

						if (cursorPosition >= 1) {

							if (typedWord.contains("@") && isMentionEnable) {
								// Finds the last '@' at or before the cursor index.
								int mentionIndex = typedWord.lastIndexOf("@", cursorPosition);
								if (mentionIndex != -1) {
									if (mentionIndex == 0) {
										// With the cursor at the end of text that starts with '@',
										// the whole text, symbol included, becomes the filter;
										// "@jo" filters on "@jo".
										if (cursorPosition == lastTextLength) {
											// show all list

											if (isSingleToken(typedWord) && !typedWord.contains("\n")) {
												updateQuickContactList();
												filterContacts(typedWord);
												updateDropDownOffset();
											} else {
												if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
													((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
													updateEmptyContactList();
												}
											}

											return;
										}

										// filter on the text between the symbol and the cursor
										updateQuickContactList();
										// The filter runs from the symbol to the cursor, so "@jo
										// hi" with the cursor at 3 filters on "@jo".
										String filterString = s.subSequence(mentionIndex, cursorPosition).toString();
										filterContacts(filterString);
										updateDropDownOffset();
									} else {
										// An '@' later in the text only opens the picker when a
										// space or newline comes right before it, so "a@b" does
										// not.
										String spaceChar = Character.toString(typedWord.charAt(mentionIndex - 1));

										if (spaceChar.equals(" ") || spaceChar.equals("\n")) {
											String filterString = s.subSequence(mentionIndex, cursorPosition).toString();

											if (isSingleToken(typedWord) && !filterString.contains("\n")) {
												updateQuickContactList();
												filterContacts(filterString);
												updateDropDownOffset();
											} else {
												if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
													((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
													updateEmptyContactList();
												}
											}
										}
									}
								}

							} else if (typedWord.contains("#") && isHashFilter) {

								// Reached only when the text has no '@' or mentions are disabled,
								// so a '#' typed into text that already holds an enabled '@' never
								// opens the hashtag list.
								int mentionIndex = typedWord.lastIndexOf("#", cursorPosition);

								if (mentionIndex != -1) {
									if (mentionIndex == 0) {
										if (cursorPosition == lastTextLength) {
											// show all list

											if (isSingleToken(typedWord) && !typedWord.contains("\n")) {
												updateQuickContactList();
												filterContacts(typedWord);
												// The hashtag list is built last and replaces the
												// contact list that was set just before it in the
												// adapter.
												updateHashTagList();
											} else {
												if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
													((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
													updateEmptyContactList();
												}
											}

											return;
										}

										// filter on the text between the symbol and the cursor
										updateQuickContactList();
										String filterString = s.subSequence(mentionIndex, cursorPosition).toString();
										filterContacts(filterString);
										updateHashTagList();
									} else {
										String spaceChar = Character.toString(typedWord.charAt(mentionIndex - 1));

										if (spaceChar.equals(" ") || spaceChar.equals("\n")) {
											String filterString = s.subSequence(mentionIndex, cursorPosition).toString();

											if (isSingleToken(typedWord) && !filterString.contains("\n")) {
												updateHashTagList();
												filterContacts(filterString);
												updateDropDownOffset();
											} else {
												if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
													((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
													updateEmptyContactList();
												}
											}
										}
									}
								}

							} else {

								// No symbol in the text, so filtering is switched off and the
								// picker list is emptied.
								if ((getAdapter() != null) && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
									((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
									updateEmptyContactList();
								}
							}
						}
					} else {

						if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
							((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
							updateEmptyContactList();
						}

					}

				} else {

					if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
						((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
						updateEmptyContactList();
					}
				}

			}

		}

	};

	// Empty replacements are ignored
	@Override
	protected void replaceText(CharSequence text) {
		// A null text is still passed on to the base class.
		if (text == null || text.length() != 0) {
			super.replaceText(text);
		}
	}

	public void setComposeView(boolean isComposeView) {
		this.isComposeView = isComposeView;
	}

	/**
	 * Text length seen at the last handled change; onTextChanged compares against it.
	 */
	private int lastTextLength = 0;

	// True when the text after the last mention or hashtag symbol holds at most one space
	private static boolean isSingleToken(String temp) {
		// Checks from the last '@' if there is one, otherwise from the last '#', otherwise the
		// whole string. "@ann lee" has one space and passes; "@ann b c" has two and fails.
		String input = temp;
		if (temp.contains("@"))
			input = temp.substring(temp.lastIndexOf("@"));
		else if (temp.contains("#"))
			input = temp.substring(temp.lastIndexOf("#"));

		final char tokenSymbol = ' ';

		char[] arr = input.toCharArray();

		int count = 0;
		for (char c : arr) {
			if (c == tokenSymbol) {
				count += 1;
			}
		}
		return (count <= 1);

	}

	/**
	 * Makes every span's text match its display mode. For FULL or PARTIAL spans the covered text
	 * is replaced by the display string. Any other mode deletes the covered text, moves the cursor
	 * to where it began and empties the picker. When anything changed, the input method is
	 * restarted so the keyboard drops its stale copy of the text.
	 */
	private void refreshMentionSpans(Editable editable, boolean isSelectionChanged) {
		if (editable == null) {
			return;
		}

		getSelectionStart();

		boolean possibleCursorPos = false;
		MentionSpan[] mentionSpans = editable.getSpans(0, editable.length(), MentionSpan.class);

		for (MentionSpan mentionSpan : mentionSpans) {
			int spanStart;
			int spanEnd;

			spanStart = editable.getSpanStart(mentionSpan);
			spanEnd = editable.getSpanEnd(mentionSpan);

			String matchedSpanMentionText = (editable.subSequence(spanStart, spanEnd)).toString();

			Mentionable.MentionDisplayMode displayMode = mentionSpan.getDisplayMode();
			switch (displayMode) {
			case PARTIAL:
			case FULL: {
				String displayStr = mentionSpan.getDisplayString();

				if (!displayStr.equals(matchedSpanMentionText) && spanStart >= 0 && spanStart < spanEnd
						&& spanEnd <= editable.length()) {

					// The span is set again over exactly the new display string, and only when
					// that range is non-empty and inside the text.
					editable.replace(spanStart, spanEnd, displayStr);

					if (displayStr.length() > 0 && (spanStart >= 0 && displayStr.length() + spanStart > spanStart && displayStr.length() + spanStart <= editable.length())) {
						editable.setSpan(mentionSpan, spanStart, displayStr.length() + spanStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					possibleCursorPos = true;
				}

				// When called from onClick, a single space is appended and the cursor moved to the
				// end; the flag is cleared so this happens once per call, at the first FULL or
				// PARTIAL span.
				if (isSelectionChanged) {
					editable = editable.append(" ");
					setSelection(editable.length());
					isSelectionChanged = false;
				}
			}
				break;
			default:
				editable.delete(spanStart, spanEnd);

				setSelection(spanStart);

				if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
					((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
					updateEmptyContactList();
				}

				possibleCursorPos = true;
				break;
			}
		}

		// Restarting input makes the keyboard reread the text after spans were rewritten or
		// removed.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && possibleCursorPos) {
			imm.restartInput(this);
		}

	}

	/**
	 * Clears the selected flag on every selected span and re-applies each one through updateSpan
	 * so the changed state is pushed to the text.
	 */
	public void deselectAllSpans() {
		removeTextChangedListener(textWatcher);
		Editable editable = getText();
		for (MentionSpan mentionSpan : editable.getSpans(0, editable.length(), MentionSpan.class)) {
			if (mentionSpan.isSelected()) {
				mentionSpan.setSelected(false);
				updateSpan(mentionSpan);
			}
		}
		removeTextChangedListener(textWatcher);
		addTextChangedListener(textWatcher);
	}

	/**
	 * Removes the span and sets it again over the same range, which notifies the text's span
	 * watchers. An invalid range, such as a span no longer attached, is left alone, and the
	 * watcher is detached so the call does not re-enter it.
	 */
	public void updateSpan(MentionSpan mentionSpan) {
		removeTextChangedListener(textWatcher);
		Editable editableText = this.getText();
		int spanStart = editableText.getSpanStart(mentionSpan);
		int spanEnd = editableText.getSpanEnd(mentionSpan);
		if (spanStart >= 0 && spanEnd > spanStart && spanEnd <= editableText.length()) {
			editableText.removeSpan(mentionSpan);
			editableText.setSpan(mentionSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		addTextChangedListener(textWatcher);
	}

	/**
	 * Empties the picker by handing the adapter a new empty list.
	 */
	public void updateEmptyContactList() {
		ArrayList<MentionModel>
				Contactlist = new ArrayList<>();
		if (getAdapter() != null) {
			((MentionPickerAdapter) getAdapter()).setContactList(Contactlist);
		}
	}

	/**
	 * Rebuilds the shared Cache.searchHashtagList in place from Cache.masterOfHashTags, switches
	 * the adapter into hashtag mode and gives it the converted list. Any earlier contents of the
	 * shared list are discarded.
	 */
	public void updateHashTagList() {
		if (getAdapter() != null) {
			if (((MentionPickerAdapter) getAdapter()).contactFilter != null) {
				((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
			}

			((MentionPickerAdapter) getAdapter()).isHashFilter = true;

			if (Cache.searchHashtagList != null) {
				Cache.searchHashtagList.clear();
			} else {
				Cache.searchHashtagList = new ArrayList<>();
			}

			// super hashtags are listed only when they can be applied
			for (Object key : Cache.masterOfHashTags.keySet()) {
				HashtagModel hashtagModel = (HashtagModel) Cache.masterOfHashTags.get(key);
				if (hashtagModel.isSuper) {
					if (Engage.canApplySuperHashTags) {
						Cache.searchHashtagList.add(hashtagModel);
					}
					continue;
				}
				Cache.searchHashtagList.add(hashtagModel);
			}

			((MentionPickerAdapter) getAdapter()).setContactList(getHashTagModel(Cache.searchHashtagList));
		}
	}

	/**
	 * Builds the mention list from a copy of MAColleaguesCache.allColleagues plus the mentionable
	 * teams, and switches the adapter out of hashtag mode.
	 */
	public void updateQuickContactList() {
		// Colleague implementation for Quick List
		if (getAdapter() != null) {
			if (((MentionPickerAdapter) getAdapter()).contactFilter != null) {
				((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
			}

			MModelVector colleaguelist = new MModelVector();
			colleaguelist.addAll(MAColleaguesCache.allColleagues);
			((MentionPickerAdapter) getAdapter()).isHashFilter = false;
		
			Vector teamProjects 	= MATeamsCache.getAllMentionProjects();
			((MentionPickerAdapter) getAdapter())
					.setContactList(getAllMentionModel(colleaguelist, teamProjects, getContext()));
			
		}

	}

	/**
	 * Uses the adapter's contactFilter when it has one and falls back to the adapter's standard
	 * filter otherwise.
	 */
	private void filterContacts(String filterString) {
		if (getAdapter() != null) {
			if (((MentionPickerAdapter) getAdapter()).contactFilter != null) {
				((MentionPickerAdapter) getAdapter()).contactFilter.filter(filterString);
			} else {
				((MentionPickerAdapter) getAdapter()).getFilter().filter(filterString);
			}

		}
	}

	/**
	 * Sets the drop-down height, in pixels, to dimension.
	 */
	public void updateDropdownAnchor(int dimension) {
		setDropDownHeight(dimension);
	}

	private void updateDropDownOffset() {
		if (isComposeView) {
			Layout layout = getLayout();

			if (layout != null) {

				int selStart = getSelectionStart();
				int line = layout.getLineForOffset(selStart);
				int unnecessaryDistance = getHeight() - layout.getLineBaseline(line);

				int indentOffset = dp_2;
				setDropDownVerticalOffset(-unnecessaryDistance + indentOffset);
			}
		} else {
			Layout layout = getLayout();

			if (layout != null) {
				int selStart = getSelectionStart();
				int line = layout.getLineForOffset(selStart);

				int ascent = 0;

				if (line > 0) {
					line = 1;
					ascent = layout.getLineAscent(line);
				}

				int baseline = layout.getLineBaseline(line) + ascent;

				if (line == 0) {
					baseline = baseline * 2;
				}

				int unnecessaryDistance = getHeight() - baseline;
				setDropDownVerticalOffset(-unnecessaryDistance + dp_2);
			}
		}

	}

	/**
	 * Converts colleagues one to one into picker models with no header row. A userType of "G", in
	 * any case, sets the third constructor flag to true.
	 */
	public static ArrayList<MentionModel> getCollegueMentionModel(MModelVector mentionColleagues) {

		ArrayList<MentionModel> contactsList = new ArrayList<MentionModel>();

		if (!mentionColleagues.isEmpty()){

			Iterator<EngageUser> Iterator = mentionColleagues.iterator();

			while (Iterator.hasNext()) {
				EngageUser colleague = Iterator.next();
				MentionModel mentionModel = null;
				if (colleague.userType != null && colleague.userType.equalsIgnoreCase("G")) {
					mentionModel = new MentionModel(colleague.name, colleague.hasDefaultPhoto, true,
							colleague.imageUrl, colleague, false, colleague.userHumanMentionName);
				} else {
					mentionModel = new MentionModel(colleague.name, colleague.hasDefaultPhoto, false,
							colleague.imageUrl, colleague, false, colleague.userHumanMentionName);
				}
				contactsList.add(mentionModel);
			}
		}
		return contactsList;

	}

	/**
	 * Returns team models only when the server capability check passes, and an empty list
	 * otherwise.
	 */
	public static ArrayList<MentionModel> getTeamsMentionModel(Vector mentionProjects, Context context) {
		ArrayList<MentionModel> teamsList = new ArrayList<MentionModel>();

		if(Utility.isServerVersion13_1(context)) {
			
			if (!mentionProjects.isEmpty()){
				Iterator<Project> iterator = mentionProjects.iterator();
				while (iterator.hasNext()) {
					Project team = iterator.next();
					MentionModel mentionModel = null;
					mentionModel = new MentionModel(team.name, team.hasDefaultPhoto, false, team.profileImageUrl, team,
							false, team.teamHumanMention);

					teamsList.add(mentionModel);
				}
			}
		}
		return teamsList;
	}

	/**
	 * Builds the sectioned picker list. A colleague header row (header flag true, no object) is
	 * followed by the colleagues, then, if the server check passes and teams exist, a teams header
	 * and the teams. Two colleagues and one team give five entries.
	 */
	public static ArrayList<MentionModel> getAllMentionModel(MModelVector colleaguelist, Vector mentionProjects, Context context) {

		ArrayList<MentionModel> contactsList = new ArrayList<MentionModel>();

		// add colleague header
		if (!colleaguelist.isEmpty()){
			String headerStr = ConfigurationCache.ColleagueLabel;
			MentionModel headerModel = new MentionModel(headerStr, false, false, "", null, true, "");
			contactsList.add(headerModel);

			Iterator<EngageUser> iterator = colleaguelist.iterator();
			while (iterator.hasNext()) {
				EngageUser colleague = iterator.next();
				MentionModel mentionModel = null;
				if (colleague.userType != null && colleague.userType.equalsIgnoreCase("G")) {
					mentionModel = new MentionModel(colleague.name, colleague.hasDefaultPhoto, true,
							colleague.imageUrl, colleague, false, colleague.userHumanMentionName);
				} else {
					mentionModel = new MentionModel(colleague.name, colleague.hasDefaultPhoto, false,
							colleague.imageUrl, colleague, false, colleague.userHumanMentionName);
				}

				contactsList.add(mentionModel);
			}
		}

		// add teams header
		if(Utility.isServerVersion13_1(context)) {
			if (!mentionProjects.isEmpty()) {
				String headerStr = context.getString(R.string.str_header_teams);
				MentionModel hashHeaderModel = new MentionModel(headerStr, false, false, "", null, true, "");
				contactsList.add(hashHeaderModel);

				Iterator<Project> iterator = mentionProjects.iterator();
				while (iterator.hasNext()) {
					Project team = iterator.next();
					MentionModel mentionModel = null;
					mentionModel = new MentionModel(team.name, team.hasDefaultPhoto, false, team.profileImageUrl, team,
							false, team.teamHumanMention);

					contactsList.add(mentionModel);
				}
			}
		}

		return contactsList;

	}
	
	
	/**
	 * One model per hashtag. The tag name is used both as the name and as the mention text, and
	 * its color goes in the slot the other builders fill with an image URL.
	 */
	public static ArrayList<MentionModel> getHashTagModel(ArrayList<HashtagModel> mentionHashTags) {
		ArrayList<MentionModel> teamsList = new ArrayList<MentionModel>();

		Iterator<HashtagModel> iterator = mentionHashTags.iterator();
		while (iterator.hasNext()) {
			HashtagModel team = iterator.next();
			MentionModel mentionModel = null;
			mentionModel = new MentionModel(team.name, true, false, team.color, team, false, team.name);

			teamsList.add(mentionModel);
		}

		return teamsList;
	}

	/**
	 * The cast holds because MentionsEditableFactory creates every editable this view uses.
	 */
	public MentionsEditable getMentionsText() {
		return (MentionsEditable) getText();
	}

	@Override
	public void onClick(View view) {

		// Proceeds only when the mention_layout_id child carries a MentionModel tag; the model
		// used below is read from the clicked view's own tag.
		if (view.findViewById(R.id.mention_layout_id).getTag() != null && view.findViewById(R.id.mention_layout_id).getTag() instanceof MentionModel) {

			MentionModel mentionModel = (MentionModel) view.getTag();
			if (!mentionModel.getName().equals("-100")) {
				if (mentionTokenizer != null) {
					Editable editableText = this.getEditableText();
					int cursorPos = this.getSelectionStart();

					// The hashtag tokenizer is chosen when the text from the last '#' onward
					// contains no '@'; otherwise the mention tokenizer is used.
					int tokenStart = 0;
					boolean hashTagPresent = false;
					if (editableText.toString().contains("#")) {
						String macthedString = editableText.toString()
								.substring(editableText.toString().lastIndexOf("#"));
						if (macthedString.contains("#") && !macthedString.contains("@")) {
							tokenStart = hashTagTokenizer.findTokenStart(editableText, cursorPos);
							hashTagPresent = true;
						} else {
							tokenStart = mentionTokenizer.findTokenStart(editableText, cursorPos);
							hashTagPresent = false;
						}
					} else {
						tokenStart = mentionTokenizer.findTokenStart(editableText, cursorPos);
					}

					// Steps back onto the symbol, then scans left: each symbol seen moves
					// tokenStart to it, and the first space or newline after a symbol ends the
					// scan. For "hi @jo" the start becomes 3. In "a@b@jo" the scan keeps going to
					// the earlier '@' at 1. With no symbol at all tokenStart ends at -1 and the
					// guard below skips the insert.
					int tokenIndex = tokenStart - 1;
					tokenStart = tokenIndex;
					Character tRef = null;
					if (hashTagPresent) {
						// Check for hash tags
						while (tokenIndex >= 0) {
							Character currentChar = editableText.toString().charAt(tokenIndex);

							if (currentChar == '#') {
								tokenStart = tokenIndex;
								tRef = currentChar;
							} else {
								if (tRef != null && tRef == '#' && (currentChar == '\n' || (currentChar == ' '))) {
									tokenStart = tokenIndex + 1;
									break;
								}
							}
							tokenIndex--;
						}

					} else {
						// Check for mentions

						while (tokenIndex >= 0) {
							Character currentChar = editableText.toString().charAt(tokenIndex);

							if (currentChar == '@') {
								tokenStart = tokenIndex;
								tRef = currentChar;
							} else {
								if (tRef != null && tRef == '@' && (currentChar == '\n' || (currentChar == ' '))) {
									tokenStart = tokenIndex + 1;
									break;
								}
							}
							tokenIndex--;
						}

					}

					// The token ends at the cursor, so the replaced range is the symbol up to the
					// cursor.
					int tokenEnd = mentionTokenizer.findTokenEnd(editableText, cursorPos);

					if ((tokenStart >= 0) && (tokenStart < tokenEnd) && (tokenEnd <= editableText.length())) {

						MentionSpan mentionSpan = null;
						String displayStr = "";

						// The span is built from a hashtag, a user or a project. Users and
						// projects missing from the master caches are added to them and marked as
						// lacking details.
						if (mentionModel.getObj() instanceof HashtagModel) {

							HashtagModel hashtagModelObject = (HashtagModel) mentionModel.getObj();

							mentionSpan = new MentionSpan(getContext(), hashtagModelObject);

							displayStr = hashtagModelObject.name;

						} else if (mentionModel.getObj() instanceof EngageUser) {

							EngageUser userObject = (EngageUser) mentionModel.getObj();

							EngageUser isMasterContains = MAColleaguesCache.getColleague(userObject.id);
							if (isMasterContains == null) {
								MAColleaguesCache.addColleaguetoMaster(userObject);
								userObject.isDetailsAvailable = false;
							}

							mentionSpan = new MentionSpan(getContext(), userObject);
							displayStr = userObject.getPrimaryText();
						} else {

							Project project = (Project) mentionModel.getObj();

							if (project != null) {
								Project isMasterContains = MATeamsCache.getProject(project.id);
								if (isMasterContains == null) {
									MATeamsCache.addProject(project);
									project.isDetailsAvailable = false;
								}
							}

							mentionSpan = new MentionSpan(getContext(), project);

							if (project != null) {
								displayStr = project.getPrimaryText();
							}
						}

						// Detached so the replace and setSpan below do not trigger the deletion
						// and filter logic.
						removeTextChangedListener(textWatcher);

						editableText.replace(tokenStart, tokenEnd, displayStr);
						if ((tokenStart + displayStr.length() > tokenStart)
								&& (tokenStart + displayStr.length() <= editableText.length())) {
							editableText.setSpan(mentionSpan, tokenStart, tokenStart + displayStr.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}

						// The cursor is placed after the inserted name; refreshMentionSpans with
						// true then appends a space and moves the cursor to the end.
						Selection.setSelection(editableText, displayStr.length() + tokenStart);
						refreshMentionSpans(editableText, true);
						addTextChangedListener(textWatcher);

						InputMethodManager imm = (InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.restartInput(this);
						}

						// The picker list is emptied so the drop-down has nothing left to show
						// after a pick.
						if (getAdapter() != null && ((MentionPickerAdapter) getAdapter()).contactFilter != null) {
							((MentionPickerAdapter) getAdapter()).contactFilter.isFilteringON = false;
							updateEmptyContactList();
						}

					}
				}
				// Dismissed after any click on a model whose name is not "-100", even when no span
				// was inserted.
				dismissDropDown();
			}
		}
	}

}
