/*
 * Shows a text field, filled from the arguments when an existing text is being edited. On OK it
 * hides the keyboard and passes the typed text to the manager, which reads this fragment's edit
 * index and removes it.
 */
package com.bramerel.collage.musically.grid.canvas;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
public class TextEntryFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set by TextStickerManager when it adds this fragment or finds it again. It is null after a
	 * recreation until restoreTextFragment runs; until then OK only hides the keyboard.
	 */
	TextStickerManager manager;
	EditText field;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text_entry, container, false);
		this.field = view.findViewById(R.id.text_entry_field);
		if (this.getArguments() != null) {
			this.field.setText(this.getArguments().getString(TextStickerManager.KEY_TEXT));
		}
		this.field.requestFocus();
		view.findViewById(R.id.text_entry_ok).setOnClickListener(this);
		return view;
	}

	/**
	 * -1 means a new text: there are no arguments, or the arguments hold no index.
	 */
	int getEditIndex() {
		return this.getArguments() == null ? -1 : this.getArguments().getInt(TextStickerManager.KEY_INDEX, -1);
	}

	@Override
	public void onClick(View v) {
		((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(this.field.getWindowToken(), 0);
		if (this.manager != null) {
			this.manager.onTextEntered(this, this.field.getText().toString());
		}
	}

}
