/*
 * Tests the update downloader at two levels. One test drives DownloadTask directly through a
 * listener that collects its events. The other goes through DownloadManager and judges it only by
 * the notification and the activities it leaves behind. The resume test writes half of the real
 * file to the target first, so the task has to continue from there and still end with every byte
 * in place.
 */
package com.cw.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.cw.bsbdqj.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update download: progress, resume from a partial file, and a failed fetch. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void resumesAPartialFileWithProgressUpToComplete() throws Exception {
		String url = TestHost.server().getUrl() + "/apk/app-21.apk";
		byte[] apk;
		// The full file is read straight from the server to give the expected bytes.
		try (InputStream in = new URL(url).openStream()) {
			apk = in.readAllBytes();
		}
		File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app-21.apk");
		// Half of the bytes are written first, so the first progress reported must already be
		// above 50.
		Files.write(target.toPath(), Arrays.copyOf(apk, apk.length / 2));

		final List<DownloadEvent> events = new ArrayList<DownloadEvent>();
		DownloadRequest request = new DownloadRequest("新版本", url, target.getPath());
		request.setReference(7);
		new DownloadTask(new DownloadListener() {
			@Override
			public void onEvent(DownloadEvent event) {
				// The listener may be called from the task's worker thread, so additions are
				// guarded by the list's lock.
				synchronized (events) {
					events.add(event);
				}
			}
		}).execute(request);
		// At most ten settle rounds, stopping as soon as a COMPLETE event is in the list.
		for (int i = 0; i < 10 && !events.toString().contains("COMPLETE"); i++) {
			TestHost.settle();
		}

		assertEquals(DownloadState.START, events.get(0).getState());
		assertEquals(DownloadState.COMPLETE, events.get(events.size() - 1).getState());
		// Starting from 50, every DOWNLOADING event between START and COMPLETE must carry
		// reference 7 and a strictly larger progress, and the last one must be exactly 100.
		int last = 50;
		for (DownloadEvent e : events.subList(1, events.size() - 1)) {
			assertEquals(DownloadState.DOWNLOADING, e.getState());
			assertEquals(7, e.getReference());
			assertTrue(e.getProgress() > last);
			last = e.getProgress();
		}
		assertEquals(100, last);
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aMissingFileEndsInAnErrorNotificationAndNoInstall() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DownloadManager.getInstance(context).enqueueUrl("新版本", TestHost.server().getUrl() + "/apk/gone");
		TestHost.settle();

		// A failed fetch starts no activity, such as an installer, and leaves exactly one
		// notification.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification's remote view is inflated to read the error text from its
		// progress_percent view.
		TextView text = (TextView) shown.get(0).contentView.apply(context, null).findViewById(
				context.getResources().getIdentifier("progress_percent", "id", "android"));
		assertEquals("下载新版本发生错误！", text.getText().toString());
	}
}
