package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import dsa.love.photo.frames.R;

/**
 * A field and an OK that hand the typed text to TextStickerManager; its arguments carry the text
 * and container index of an item being edited.
 */
public class TextEntryFragment extends k implements View.OnClickListener {

	TextStickerManager manager;
	EditText field;

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text_entry, container, false);
		this.field = (EditText) view.findViewById(R.id.text_entry_field);
		if (this.g() != null) {
			this.field.setText(this.g().getString(TextStickerManager.KEY_TEXT));
		}
		this.field.requestFocus();
		view.findViewById(R.id.text_entry_ok).setOnClickListener(this);
		return view;
	}

	int getEditIndex() {
		return this.g() == null ? -1 : this.g().getInt(TextStickerManager.KEY_INDEX, -1);
	}

	@Override
	public void onClick(View v) {
		((InputMethodManager) this.i().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(this.field.getWindowToken(), 0);
		if (this.manager != null) {
			this.manager.onTextEntered(this, this.field.getText().toString());
		}
	}

}
