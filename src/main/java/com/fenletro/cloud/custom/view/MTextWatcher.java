package com.fenletro.cloud.custom.view;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.HashMap;

/**
 * Keeps what is typed into a list row's field in the map, under the row's position, so that the
 * text outlives the row's view.
 */
public class MTextWatcher implements TextWatcher {
	private final HashMap<Integer, String> mMap;
	private final int mPosition;

	public MTextWatcher(HashMap<Integer, String> map, int position) {
		mMap = map;
		mPosition = position;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit overwrites the row's entry, so the map holds the latest text; an emptied
		// field stores an empty string rather than removing the key.
		mMap.put(mPosition, s.toString());
	}
}
