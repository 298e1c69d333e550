/*
 * Declares only two constructors that hand the context and attributes unchanged to its superclass
 * of the same name, which holds all of the footer's behaviour.
 */
package com.cw.bsbdqj.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list footer of XListView. Its code stands once, in com.cw.share.view.XListViewFooter; this
 * class only gives it its name in this package.
 */
public class XListViewFooter extends com.cw.share.view.XListViewFooter {

	public XListViewFooter(Context context) {
		super(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
