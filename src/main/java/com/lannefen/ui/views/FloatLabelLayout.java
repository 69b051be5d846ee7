/*
 * Lays a label TextView above an EditText child and keeps its visibility in step with the text.
 * The constructor creates and adds the label. addView picks up the EditText and copies its hint
 * into the label. A TextWatcher then toggles the label after every edit.
 */
package com.lannefen.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannefen.R;

/**
 * Wraps an EditText and, once it holds text, shows the EditText's hint as a small label above it,
 * so the hint stays readable while typing.
 */
public class FloatLabelLayout extends LinearLayout {
	private final TextView mLabel;
	private EditText mEditText;

	public FloatLabelLayout(Context context) {
		this(context, null);
	}

	public FloatLabelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatLabelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabelLayout);
		// Default side padding of 4 dp, in pixels.
		int defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		int sidePadding = a.getDimensionPixelSize(R.styleable.FloatLabelLayout_floatLabelSidePadding, defaultPadding);
		// 0 means no appearance was given, and the label falls back to 12 sp.
		int appearance = a.getResourceId(R.styleable.FloatLabelLayout_floatLabelTextAppearance, 0);
		a.recycle();

		mLabel = new TextView(context);
		mLabel.setPadding(sidePadding, 0, sidePadding, 0);
		if (appearance != 0) {
			mLabel.setTextAppearance(context, appearance);
		} else {
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		// INVISIBLE keeps the label's space, so the EditText does not jump when it appears.
		mLabel.setVisibility(INVISIBLE);
		// Added first, so the label sits above any child added later. It goes through the addView
		// override below but is not an EditText.
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * All addView overloads and XML inflation end in this one, so EditText children declared in a
	 * layout are caught too.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof EditText) {
			setEditText((EditText) child);
		}
		super.addView(child, index, params);
	}

	private void setEditText(EditText editText) {
		mEditText = editText;
		// The hint is copied once; a later setHint on the EditText is not reflected.
		mLabel.setText(editText.getHint());
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLabel();
			}
		});
		// Sets the label for text the EditText already held when added.
		updateLabel();
	}

	private void updateLabel() {
		// Only reached after setEditText has run, so mEditText is set here.
		mLabel.setVisibility(TextUtils.isEmpty(mEditText.getText()) ? INVISIBLE : VISIBLE);
	}
}
