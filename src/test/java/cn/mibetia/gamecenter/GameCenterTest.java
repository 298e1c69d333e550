package cn.mibetia.gamecenter;

import android.app.Activity;
import android.view.View;

import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.ui.MainFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

	@Test
	public void cartoonTab() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer server = TestHost.server();
		MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
		TestHost.settle();
		main.findViewById(com.cw.resources.R.id.rb_tab5).performClick();
		TestHost.settle();
		Activity gc = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("GC " + gc + " " + TestHost.texts(gc.getWindow().getDecorView()));
		for (int p = 110001; p <= 110011; p++) System.out.println(p + " " + server.getRequests(p));
	}
}
