package com.pelralia.kangtai.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Swaps EditTextWithDelUser's clear icon whenever its text changes.
 */
class ClearTextWatcher implements TextWatcher {

	final EditTextWithDelUser editText;

	ClearTextWatcher(EditTextWithDelUser editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		editText.updateClearIcon();
	}
}
