package com.pelralia.kangtai;

import com.pelralia.unonu.R;

/**
 * Attribute arrays for obtainStyledAttributes, in the index order the widgets read them
 * (declared in the same order in res/values/attrs.xml, so the ids ascend).
 */
public final class Styleables {

	/**
	 * 0 solid colour, 1 divider, 2 divider height, 3 row height, 4 min height, 5 max height,
	 * 6 min width, 7 max width, 8 highlight, 9 unselected text colour, 10 selected text colour,
	 * 11 unselected text size, 12 selected text size.
	 */
	public static final int[] CustomNumberPicker = {
		R.attr.cnpSolidColor,
		R.attr.cnpDivider,
		R.attr.cnpDividerHeight,
		R.attr.cnpRowHeight,
		R.attr.cnpMinHeight,
		R.attr.cnpMaxHeight,
		R.attr.cnpMinWidth,
		R.attr.cnpMaxWidth,
		R.attr.cnpHighlight,
		R.attr.cnpUnselectedTextColor,
		R.attr.cnpSelectedTextColor,
		R.attr.cnpUnselectedTextSize,
		R.attr.cnpSelectedTextSize,
	};
}
