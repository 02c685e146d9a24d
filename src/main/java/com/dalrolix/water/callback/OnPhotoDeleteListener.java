/*
 * A callback with a single method that receives an int position.
 */
package com.dalrolix.water.callback;

public interface OnPhotoDeleteListener {

	void onPhotoDeleted(int position);

}
