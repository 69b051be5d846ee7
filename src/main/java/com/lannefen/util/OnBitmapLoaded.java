/*
 * Single-method callback that receives a loaded Bitmap and returns a Bitmap.
 */
package com.lannefen.util;

import android.graphics.Bitmap;

public interface OnBitmapLoaded  {
	public Bitmap onBitmapLoaded(Bitmap bitmap);
}
