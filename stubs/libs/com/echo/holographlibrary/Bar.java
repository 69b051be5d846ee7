// Stand-in for HoloGraphLibrary's Bar: one bar of a BarGraph, a colour, a value and a name.
package com.echo.holographlibrary;

public class Bar {
	private int mColor = 0xFF33B5E5;
	private float mValue;
	private String mName = "";

	/**
	 * Package-private here; the library's getters are public.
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

	String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
