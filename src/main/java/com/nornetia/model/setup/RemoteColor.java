/*
 * Groups color key strings as constants. THEME_ACCENT_1 holds "main", so its name and value
 * differ.
 */
package com.nornetia.model.setup;

public interface RemoteColor {

	String THEME_ACCENT_1 = "main";

	String NAVBAR = "nav_bar";
	String NAVBAR_SELECTED_ITEM = "nav_bar_selected_item";
	String NAVBAR_UNSELECTED_ITEM = "nav_bar_unselected_item";

	String INTRO_TEXT = "intro_text";
	String INTRO_BTN = "intro_btn";
	
}
