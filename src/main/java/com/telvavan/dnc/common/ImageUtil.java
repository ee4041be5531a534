/*
 * Makes a bitmap circular by handing it to SignUpActivity.setRoundCorner and returning that
 * result.
 */
package com.telvavan.dnc.common;

import android.graphics.Bitmap;

import com.telvavan.dnc.main.SignUpActivity;

public class ImageUtil {

	/**
	 * Crops the bitmap to the circle inside it.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		return SignUpActivity.setRoundCorner(bitmap);
	}
}
