/*
 * An empty interface with no methods to implement.
 */
package com.dalrolix.water.callback;

public interface OnChildrenChairmanListener {

}
