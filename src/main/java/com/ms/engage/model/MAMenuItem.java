package com.ms.engage.model;

/**
 * One entry of a bottom-sheet menu: its title, action code, optional colour and an optional
 * on/off switch.
 */
public class MAMenuItem {

	public String tittle;
	public int code;
	public int itemId;
	public int color = -1;
	public boolean showSwitch;
	public boolean switchState;

	public MAMenuItem() {
	}

	public MAMenuItem setTittle(String tittle) {
		this.tittle = tittle;
		return this;
	}

	public String getTittle() {
		return tittle;
	}

	public MAMenuItem setCode(int code) {
		this.code = code;
		return this;
	}

	public int getCode() {
		return code;
	}

	public MAMenuItem setItemId(int itemId) {
		this.itemId = itemId;
		return this;
	}

	public int getItemId() {
		return itemId;
	}

	public MAMenuItem setColor(int color) {
		this.color = color;
		return this;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Shows a switch on the entry, in the given state.
	 */
	public MAMenuItem showSwitch(boolean on) {
		showSwitch = true;
		switchState = on;
		return this;
	}

	public boolean shouldShowSwitch() {
		return showSwitch;
	}

	public boolean isSwitcheOn() {
		return switchState;
	}
}
