/*
 * A final View that only hands context and XML attributes to View's constructor.
 */
package com.erweima.saomiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
