/*
 * Gives every ActivityGroup subclass the same ActivityStack registration on create and removal on
 * destroy that BaseActivity does, so finishAll also reaches groups.
 */
package com.cw.bsbdqj.base;

import android.app.ActivityGroup;
import android.os.Bundle;

/**
 * 基础ActivityGroup，创建和销毁时登记到Activity堆栈
 */
public abstract class BaseActivityGroup extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityStack.push(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityStack.remove(this);
	}

	
}
