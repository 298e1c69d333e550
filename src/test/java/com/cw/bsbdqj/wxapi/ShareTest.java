/*
 * Exercises the share dialog WXEntryActivity against a StubServer and the WeChat SDK classes,
 * whose static fields choose what the client reports and record the last request sent. Each test
 * starts the dialog from an intent carrying a WeiBo under the extra "weibo" and taps a grid cell
 * by its title. It then checks what leaves the app: the WeChat request, the Weibo text and image,
 * the SMS intent, the toasts, and the requests the server records under 100002. WeChat's answer
 * arrives as a new start of the same activity, which open builds again. setUp and tearDown put the
 * statics back, so no test depends on the one before it.
 */
package com.cw.bsbdqj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cw.app.model.WeiBo;
import com.cw.bsbdqj.TestHost;
import com.cw.bsbdqj.share.WeiboService;
import com.cw.bsbdqj.ui.BadThingsActivity;
import com.cw.resources.R;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ShareWebpageReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share dialog (WXEntryActivity) that a list row's share button opens, and its four targets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The server's base URL begins every expected share link, and its recorded requests are
     * counted before and after each share.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        // Each test starts with a client present and both last-sent records cleared, so lastReq
        // and lastText only hold what the test itself sent.
        WXAPIFactory.clientInstalled = true;
        WXAPIFactory.lastReq = null;
        WeiboService.lastText = null;
    }

    /** The stand-in WeChat client keeps its state in statics: back to no client for other tests. */
    @After
    public void tearDown() {
        // All three fields are restored because tests change them partway through, and every later
        // test sees the same statics.
        WXAPIFactory.clientInstalled = false;
        WXAPIFactory.clientTimelineSupported = true;
        WXAPIFactory.clientAnswer = BaseResp.ErrCode.ERR_OK;
    }

    @Test
    public void weChatShareFromListRowReportsItAndUpdatesTheRowCount() throws Exception {
        Activity list = Robolectric.buildActivity(BadThingsActivity.class).setup().get();
        TestHost.settle();
        ListView listView = find(list.getWindow().getDecorView(), ListView.class);
        // Starts after the header views and skips rows whose small image is empty, so the chosen
        // WeiBo has a picture for the thumbnail check.
        int position = listView.getHeaderViewsCount();
        while (((WeiBo) listView.getItemAtPosition(position)).getImageSmall().isEmpty()) {
            position++;
        }
        WeiBo weibo = (WeiBo) listView.getItemAtPosition(position);
        // Scrolls the row into view; its child index is the adapter position minus the first
        // visible position, because ListView keeps children only for the rows on screen.
        listView.setSelection(position);
        TestHost.settle();
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        TextView shareCount = (TextView) row.findViewById(R.id.share_count);
        // The count shown before sharing; a successful answer must raise it by exactly one in this
        // same TextView.
        int before = Integer.parseInt(shareCount.getText().toString());

        row.findViewById(R.id.control_share_btn).performClick();
        WXEntryActivity dialog = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // All four targets appear when a client is installed and timeline sharing is supported.
        assertEquals(Arrays.asList("分享到", "分享微博", "分享微信", "分享朋友圈", "分享短信", "取消"),
                TestHost.texts(dialog.getWindow().getDecorView()));
        click(dialog, "分享微信");

        ShareWebpageReq req = (ShareWebpageReq) WXAPIFactory.lastReq;
        // The link is the server URL plus /weiboadmin/weiboinfo.jsp with appid=100001, the row's
        // weiboid and plat=1; weiboid 42, for example, ends in weiboid=42&plat=1.
        assertEquals(server.getUrl() + "/weiboadmin/weiboinfo.jsp?appid=100001&weiboid=" + weibo.getWeiboId() + "&plat=1",
                req.webpageUrl);
        assertEquals(weibo.getContent(), req.description);
        // The chat cell sends toTimeline false; the moments cell sends true.
        assertFalse(req.toTimeline);
        // Native graphics mode is what lets these bytes decode into a real Bitmap.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.thumbData, 0, req.thumbData.length);
        // The thumbnail's longer side must be exactly 120 pixels, whatever the picture's shape.
        assertEquals(120, Math.max(thumb.getWidth(), thumb.getHeight()));

        // WeChat answers by starting the entry activity again, as a new instance.
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestHost.settle();
        // A success shows a toast, sends one report with actiontype 5 and this weiboid, and moves
        // the row's count from before to before + 1.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> report = last(server.getRequests(100002));
        assertEquals("5", report.get("actiontype"));
        assertEquals(String.valueOf(weibo.getWeiboId()), report.get("weiboid"));
        assertEquals(String.valueOf(before + 1), shareCount.getText().toString());
    }

    @Test
    public void gridFollowsTheWeChatClientAndCancelCloses() throws Exception {
        // With no client both WeChat cells disappear and four texts remain. With a client that
        // lacks timeline support, only the moments cell disappears.
        WXAPIFactory.clientInstalled = false;
        WXEntryActivity dialog = open(shareIntent(joke("短笑话", "")));
        assertEquals(Arrays.asList("分享到", "分享微博", "分享短信", "取消"), TestHost.texts(dialog.getWindow().getDecorView()));

        WXAPIFactory.clientInstalled = true;
        WXAPIFactory.clientTimelineSupported = false;
        dialog = open(shareIntent(joke("短笑话", "")));
        assertEquals(Arrays.asList("分享到", "分享微博", "分享微信", "分享短信", "取消"),
                TestHost.texts(dialog.getWindow().getDecorView()));
        // Cancel finishes the dialog without sending anything.
        dialog.findViewById(R.id.cancel_share_button).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void weChatCancelAndRefusalAreToastedAndNotReported() throws Exception {
        // Report count taken first; it must be unchanged after both the cancel and the refusal.
        int reports = server.getRequests(100002).size();
        WXAPIFactory.clientAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        click(open(shareIntent(joke("朋友圈笑话", ""))), "分享朋友圈");
        assertTrue(((ShareWebpageReq) WXAPIFactory.lastReq).toTimeline);
        // This joke's image is empty, and the timeline request goes out with no thumbnail bytes.
        assertNull(((ShareWebpageReq) WXAPIFactory.lastReq).thumbData);
        // The answering instance shows the cancel toast and then finishes itself.
        WXEntryActivity answer = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());

        WXAPIFactory.clientAnswer = BaseResp.ErrCode.ERR_AUTH_DENIED;
        click(open(shareIntent(joke("微信笑话", ""))), "分享微信");
        open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("分享被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(reports, server.getRequests(100002).size());
    }

    @Test
    public void weiboPostsCutTextWithPictureAndReportsOrToastsItsError() throws Exception {
        // Appends ten-character blocks until the text has at least 120 characters: twelve blocks,
        // 120 characters exactly.
        StringBuilder text = new StringBuilder();
        while (text.length() < 120) {
            text.append("一二三四五六七八九十");
        }
        WeiBo weibo = joke(text.toString(), server.getUrl() + "/img/weibo_80x60.jpg");
        WXEntryActivity dialog = open(shareIntent(weibo));
        click(dialog, "分享微博");
        TestHost.settle();
        // The posted text is the first 87 characters, then "...", the suffix and the share link,
        // so the 120-character joke loses its last 33 characters.
        assertEquals(text.substring(0, 87) + "...来自笑话图片集" + server.getUrl()
                + "/weiboadmin/weiboinfo.jsp?appid=100001&weiboid=42&plat=1", WeiboService.lastText);
        // The picture has been saved to a local file before posting, and lastImagePath names that
        // file.
        assertTrue(new File(WeiboService.lastImagePath).isFile());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> report = last(server.getRequests(100002));
        assertEquals("5", report.get("actiontype"));
        assertEquals("42", report.get("weiboid"));
        assertTrue(dialog.isFinishing());

        // A picture that can't be fetched leaves no file to post: the error comes back as what=4.
        int reports = server.getRequests(100002).size();
        // The same flow with an image URL the server does not serve ends in the failure toast and
        // no new report, and the dialog still closes.
        dialog = open(shareIntent(joke("没有图", server.getUrl() + "/missing/none.jpg")));
        click(dialog, "分享微博");
        TestHost.settle();
        assertEquals("分享失败：图片不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(reports, server.getRequests(100002).size());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void smsOpensTheMessagingAppWithTheText() throws Exception {
        WeiBo weibo = joke("短信笑话", "");
        click(open(shareIntent(weibo)), "分享短信");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto: URI carries no number. The body is the full content followed directly by the
        // suffix and link, with none of the cutting done for Weibo.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("短信笑话来自笑话图片集" + server.getUrl() + "/weiboadmin/weiboinfo.jsp?appid=100001&weiboid=42&plat=1",
                sms.getStringExtra("sms_body"));
    }

    /**
     * The fixed weiboId 42 is why the expected links end in weiboid=42.
     */
    private static WeiBo joke(String content, String image) {
        WeiBo weibo = new WeiBo();
        weibo.setWeiboId(42);
        weibo.setContent(content);
        weibo.setImageSmall(image);
        return weibo;
    }

    /** The intent a row's share button starts. */
    private static Intent shareIntent(WeiBo weibo) {
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("weibo", weibo);
    }

    /**
     * Fails at once when no activity was started. Idling the main looper after setup runs posted
     * work, so the views and toasts checked next are in place.
     */
    private static WXEntryActivity open(Intent intent) {
        assertNotNull(intent);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the icon of the grid cell with this title. */
    private static void click(WXEntryActivity dialog, String title) {
        // Only grid cells that currently exist as children are searched; a missing title throws an
        // error that names it.
        GridView grid = (GridView) dialog.findViewById(R.id.gridview_share);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.share_title)).getText().toString())) {
                // Clicks the icon view inside the cell, not the cell itself.
                cell.findViewById(R.id.share_icon).performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    private static Map<String, String> last(List<Map<String, String>> requests) {
        // The newest recorded request; throws if nothing has been recorded.
        return requests.get(requests.size() - 1);
    }

    /**
     * Depth-first search from the given view, root included, returning the first view of the type,
     * or null when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
