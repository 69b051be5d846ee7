// Stand-in for HoloGraphLibrary's PieSlice: one slice of a PieGraph, a colour and a value.
package com.echo.holographlibrary;

public class PieSlice {
	private int mColor = 0xFF33B5E5;
	private float mValue;

	/**
	 * Package-private here, public in the library.
	 */
	int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	float getValue() {
		return mValue;
	}

	public void setValue(float value) {
		mValue = value;
	}
}
