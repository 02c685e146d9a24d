/*
 * Shows toast messages from a string or a string resource; every overload ends in the
 * three-argument form.
 */
package com.dalrolix.common.util;

import android.content.Context;
import android.widget.Toast;

public final class Toasts {

	public static void show(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int messageId) {
		// The resource id is turned into text through the given context before showing.
		show(context, context.getString(messageId));
	}

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
