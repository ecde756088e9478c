package com.ms.engage.mentions;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * Marks a mention inside an editable text. A first backspace selects the span (drawn
 * highlighted); the display mode says how much of the mention is still shown.
 */
public class MentionSpan extends ClickableSpan {

	private final Mentionable mention;
	private boolean isSelected = false;
	private Mentionable.MentionDisplayMode displayMode = Mentionable.MentionDisplayMode.FULL;
	private final int textColor;
	private final int selectedTextColor;
	private final int selectedBackgroundColor;

	public MentionSpan(Context context, Mentionable mention) {
		super();
		this.mention = mention;
		textColor = ContextCompat.getColor(context, R.color.mention_unselected);
		selectedTextColor = ContextCompat.getColor(context, R.color.mention_self);
		selectedBackgroundColor = ContextCompat.getColor(context, R.color.mention_other);
	}

	@Override
	public void onClick(View widget) {
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setUnderlineText(false);
		if (isSelected) {
			tp.setColor(selectedTextColor);
			tp.bgColor = selectedBackgroundColor;
		} else {
			tp.setColor(textColor);
			tp.bgColor = 0;
		}
	}

	public Mentionable getMention() {
		return mention;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public Mentionable.MentionDisplayMode getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(Mentionable.MentionDisplayMode mode) {
		displayMode = mode;
	}

	/**
	 * @return the text the mention shows in its current display mode
	 */
	public String getDisplayString() {
		return mention.getTextForDisplayMode(displayMode);
	}
}
