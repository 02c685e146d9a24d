/*
 * A callback with a single method that receives one status string.
 */
package com.dalrolix.water.callback;

public interface OnChildrenReachListener {

	void onChildrenReached(String divStatus);

}
