/*
 * Keeps a character counter in step with an input field; only afterTextChanged does any work.
 */
package cn.selmenex.hm.pai.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 字数统计：输入框内容变化时，把已输入的字数写到计数控件上。
 * If the counter's text has a "/" (for example "0/140"), the part from the "/" on is kept, so
 * typing five characters shows "5/140"; otherwise the counter shows only the count.
 */
public class EditTextWatcher implements TextWatcher {
	private EditText editText;
	private TextView counter;

	public EditTextWatcher(EditText editText, TextView counter) {
		this.editText = editText;
		this.counter = counter;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter's current text is read each time, so the "/..." suffix is kept through every
		// update.
		String current = counter.getText().toString();
		int slash = current.indexOf('/');
		String suffix = slash >= 0 ? current.substring(slash) : "";
		// length() counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
		// as 2.
		counter.setText(editText.getText().length() + suffix);
	}
}
