/*
 * Mutable holder for one drawer row, with public fields and constructors that chain down to the
 * four-argument form.
 */
package com.pelvito.core.model;

public class NavDrawerItem {
	public int title;
	public int iconRes;
	public boolean isHeader;
	public int counter;

	public NavDrawerItem(int title, int iconRes){
		this(title, iconRes, false);
	}

	public NavDrawerItem(int title, int iconRes, boolean isHeader) {
		this(title, iconRes, isHeader, 0);
	}

	public NavDrawerItem(int title, int iconRes, boolean isHeader, int counter) {
		this.title = title;
		this.iconRes = iconRes;
		this.isHeader = isHeader;
		this.counter = counter;
	}

	/**
	 * The title-only form sets iconRes to -1, isHeader to false and, through the chain, counter to
	 * 0.
	 */
	public NavDrawerItem(int title) {
		this(title, -1, false);
	}
}
