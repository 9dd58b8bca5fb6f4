/*
 * A TextWatcher adapter that, after every edit, re-reads the full text of the view it was built
 * with and passes view and text to validate. The other two callbacks are final no-ops, so
 * subclasses implement only validate.
 */
package com.qualavia.qualavia;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Checks a TextView's text after each change; subclasses say what a valid text is.
 */
public abstract class TextValidator implements TextWatcher {
	private final TextView textView;

	public TextValidator(TextView textView) {
		this.textView = textView;
	}

	public abstract void validate(TextView textView, String text);

	@Override
	public final void afterTextChanged(Editable s) {
		// Reads from the stored view rather than from s, so validate always sees the view's whole
		// current text.
		validate(textView, textView.getText().toString());
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
