/*
 * Produces a blurred ARGB_8888 copy of a bitmap. process copies the pixels into an int array and
 * runs the separable box blur in place over two buffers. It then stores a new bitmap that
 * returnBlurredImage hands out. Each process call reads the untouched source again, so calls with
 * different radii do not compound.
 */
package com.lannefen;

import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap. Each pass runs a box blur along the rows and then the columns, and two
 * passes are run, which weights the pixels near the centre more, as a stack blur does. The source
 * bitmap is never changed.
 */
public class StackBlurManager {
	/**
	 * Two box passes; each pass is a horizontal then a vertical blur.
	 */
	private static final int PASSES = 2;

	private final Bitmap mImage;
	private Bitmap mResult;

	public StackBlurManager(Bitmap image) {
		mImage = image;
	}

	/**
	 * Blurs with the given radius in pixels; a radius below 1 leaves an unblurred copy.
	 */
	public void process(int radius) {
		int width = mImage.getWidth();
		int height = mImage.getHeight();
		// One int per pixel, so the array holds width times height entries.
		int[] pixels = new int[width * height];
		mImage.getPixels(pixels, 0, width, 0, 0, width, height);

		if (radius > 0) {
			int[] tmp = new int[pixels.length];
			for (int pass = 0; pass < PASSES; pass++) {
				// rows: pixels -> tmp, then columns: tmp -> pixels
				blur(pixels, tmp, width, height, radius, 1, width);
				// Swapping length and lines and using step width walks columns with the same
				// routine that walks rows.
				blur(tmp, pixels, height, width, radius, width, 1);
			}
		}

		// Always ARGB_8888, whatever the source's config.
		mResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mResult.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * The blurred bitmap of the last process call, or the source when process has not run.
	 */
	public Bitmap returnBlurredImage() {
		return mResult != null ? mResult : mImage;
	}

	/**
	 * Box blur of lines lines of length pixels each. step is the distance between two pixels of a
	 * line and lineStep between the starts of two lines. Pixels past the ends repeat the end pixel.
	 */
	private static void blur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		// Example: radius 2 gives window 5, so each output channel is the sum of five pixels
		// divided by 5.
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			// Primes the sums for the window centred on pixel 0. With radius 2 it reads indices
			// clamped to 0, 0, 0, 1, 2, so the edge pixel counts three times.
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, length) * step];
				// The unsigned shift keeps an alpha of 255 positive; a signed shift would give -1.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				// Integer division truncates, so each channel stays within 0 to 255.
				out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

				// slide the window one pixel: drop the leftmost, add the next
				int oldP = in[start + clamp(i - radius, length) * step];
				int newP = in[start + clamp(i + radius + 1, length) * step];
				a += (newP >>> 24) - (oldP >>> 24);
				r += ((newP >> 16) & 0xff) - ((oldP >> 16) & 0xff);
				g += ((newP >> 8) & 0xff) - ((oldP >> 8) & 0xff);
				b += (newP & 0xff) - (oldP & 0xff);
			}
		}
	}

	/**
	 * Repeats edge pixels. Example with length 4: -2 becomes 0 and 5 becomes 3, so a radius larger
	 * than the line still indexes inside it.
	 */
	private static int clamp(int i, int length) {
		return i < 0 ? 0 : i >= length ? length - 1 : i;
	}
}
