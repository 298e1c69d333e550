package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.content.Intent;

import com.cw.bsbdqj.TestHost;
import com.cw.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MainFrameActivity main;

	private SettingActivity openMore() throws Exception {
		TestHost.server();
		Robolectric.buildActivity(LeadActivity.class).setup();
		main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		TestHost.settle();
		main.findViewById(R.id.rb_tab4).performClick();
		TestHost.settle();
		return (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void explore() throws Exception {
		ShadowLog.stream = System.out;
		StubServer server = TestHost.server();
		SettingActivity s = openMore();
		System.out.println("TEXTS " + TestHost.texts(s.getWindow().getDecorView()));
		s.findViewById(R.id.Nigth_Model_ID).performClick();
		TestHost.settle();
		s.findViewById(R.id.save_model).performClick();
		s.findViewById(R.id.my_collect).performClick();
		TestHost.settle();
		Intent next = shadowOf(s).getNextStartedActivity();
		if (next == null) next = shadowOf(main).getNextStartedActivity();
		System.out.println("NEXT " + next);
		s.findViewById(R.id.setting_ver_update).performClick();
		TestHost.settle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		server.setLatestVersion(99, "9.9");
		s.findViewById(R.id.setting_ver_update).performClick();
		TestHost.settle();
		System.out.println("NEXT2 " + shadowOf(s).getNextStartedActivity() + " / " + shadowOf(main).getNextStartedActivity());
	}
}
