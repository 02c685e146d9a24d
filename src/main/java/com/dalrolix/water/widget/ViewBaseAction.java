/*
 * Contract for views that can be shown and hidden on demand.
 */
package com.dalrolix.water.widget;

public interface ViewBaseAction {
	void show();

	void hide();
}
