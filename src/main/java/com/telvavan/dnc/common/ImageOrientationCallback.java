package com.telvavan.dnc.common;

/**
 * set callback for image orientation
 */
public interface ImageOrientationCallback {
	/**
	 * ImageOrientationWorker calls these; objCallback must be set before it runs.
	 */
	public void imageDidConvertSuccess();
	public void imageDidConvertError();
}
