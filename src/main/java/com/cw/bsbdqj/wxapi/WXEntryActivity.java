/*
 * A share dialog for a WeiBo item passed in the "weibo" extra; it is also the WeChat API callback
 * target, since onCreate and onNewIntent hand their intents to handleIntent. onCreate builds the
 * share URL and a shortened text, then fills a grid of targets based on what WeChat supports. A
 * tap calls shareTo, which goes to the Weibo helper, a WeChat webpage share or an SMS intent.
 * Results reach the handler: an error shows a toast and finishes, while success shows a toast and
 * runs refreshWeiboInfo, which updates the shared item, broadcasts a refresh and finishes.
 */
package com.cw.bsbdqj.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.loader.BitmapLoader;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.resources.R;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.bsbdqj.manager.WeiboManager;
import com.cw.app.model.BaseResponse;
import com.cw.app.model.ItemInfo;
import com.cw.app.model.ShareBean;
import com.cw.app.model.WeiBo;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.bsbdqj.share.WeiXinManager;
import com.cw.bsbdqj.share.WeiboShareHelper;
import com.cw.app.util.AppConfig;
import com.cw.app.util.DateUtils;
import com.cw.app.util.ErrorCodes;
import com.cw.app.util.Logger;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Each cell shows the item's id as the icon background and its title. Clicking the icon calls
	 * shareTo with the item's type.
	 */
	public class ShareAdapter extends BaseAdapter {
		public class ViewHolder {
			public ImageView iconView;

			public TextView titleView;
		}

		/**
		 * Holds the activity's own list, not a copy, so it counts the items that initShareItems
		 * adds later in onCreate.
		 */
		List<ItemInfo> items;

		Context context;

		LayoutInflater inflater;

		public ShareAdapter(List<ItemInfo> data, Context context) {
			items = data;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// New cells store their holder in the tag, and recycled cells read it back instead of
			// looking up the views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gridview_share_item, null);
				holder.iconView = (ImageView)convertView.findViewById(R.id.share_icon);
				holder.titleView = (TextView)convertView.findViewById(R.id.share_title);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ItemInfo bean = items.get(position);
			holder.iconView.setBackgroundResource(bean.getId());

			// The listener is set again on every bind, so a recycled cell sends the type of the
			// item it now shows.
			holder.iconView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareTo(bean.getType());
				}
			});
			holder.titleView.setText(bean.getTitle());

			return convertView;
		}
	}

	private Button cancelButton;

	private List<ItemInfo> shareItems = new ArrayList<ItemInfo>();

	public final int TYPE_SINA_WEIBO = 0;// 分享至新浪微博

	public final int TYPE_WEIXIN = 1;// 分享至微信

	public final int TYPE_WEIXIN_CIRCLE = 2;// 分享至微信朋友圈
	public final int TYPE_SMS = 3;
	/**
	 * Message codes for the handler, which is also passed to WeiboShareHelper.
	 */
	public final int MSG_ERROR = 4;// 错误

	public final int MSG_SUCCESS = 5;

	/**
	 * Stays empty when the item has no small image; shareTo checks its length before loading a
	 * picture.
	 */
	private String imageUrl = "";// 微博图片url

	private long id;

	private String weiboContent = "";

	private String shareText;

	private String shareUrl;

	private String imagePath = "";

	private WeiBo weiboInfo;

	/**
	 * onCreate appends appid, weiboid and plat=1 to this page address to form shareUrl.
	 */
	private String shareUrlBase = AppConfig.getServerUrl() + "/weiboadmin/weiboinfo.jsp";

	ProgressDialog progressDialog;

	/**
	 * Any touch that reaches the activity itself closes the dialog.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.share_dialog);
		// Passes the launching intent to the WeChat API so that its callbacks reach onReq and
		// onResp.
		WeiXinManager.getInstance(WXEntryActivity.this).getApi().handleIntent(getIntent(), this);

		GridView gv = (GridView)findViewById(R.id.gridview_share);
		gv.setAdapter(new ShareAdapter(shareItems, this));

		weiboInfo = (WeiBo) getIntent().getExtras().getSerializable("weibo");
		// Without an item, the activity finishes and skips all setup below.
		if (weiboInfo == null) {
			finish();
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append(shareUrlBase).append("?appid=").append(Constants.appId).append("&weiboid=").append(weiboInfo.getWeiboId()).append("&plat=1");
			shareUrl = sb.toString();
			weiboContent = weiboInfo.getContent();
			String sinaContent = "";
			// Text over 90 characters is cut to 87 plus "...", giving 90. A 120-character text
			// becomes 87 + 3; a text of exactly 90 is kept whole.
			if (weiboInfo.getContent().length() > 90) {
				sinaContent = weiboInfo.getContent().substring(0, 87);
				sinaContent = sinaContent + "...";
			}
			else {
				sinaContent = weiboInfo.getContent();
			}
			// Shortened text, a fixed label, the app name and the link; the Weibo and SMS targets
			// use it, while WeChat uses the full weiboContent.
			shareText = sinaContent + "来自" + getString(R.string.app_name) + sb.toString();

			if (!DateUtils.isEmpty(weiboInfo.getImageSmall())) {
				imageUrl = weiboInfo.getImageSmall();
			}
			this.id = weiboInfo.getWeiboId();

			initShareItems();
			cancelButton = (Button)findViewById(R.id.cancel_share_button);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.i("", "@@onNewIntent");
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
		WeiXinManager.getInstance(WXEntryActivity.this).getApi().handleIntent(intent, this);
	}

	public void initShareItems() {
		// Weibo and SMS are always offered. WeChat is offered only when installed, and the
		// timeline target only when it is also supported; the order of adds sets the grid order.
		shareItems.add(new ItemInfo(R.drawable.sina_weibo_xml, "分享微博", TYPE_SINA_WEIBO));
		WeiXinManager wxm = WeiXinManager.getInstance(WXEntryActivity.this);
		if (wxm.isAppInstalled()) {
			shareItems.add(new ItemInfo(R.drawable.weixin_xml, "分享微信", TYPE_WEIXIN));
			if (wxm.isTimelineSupported()) {
				shareItems.add(new ItemInfo(R.drawable.weixin_firends_xml, "分享朋友圈", TYPE_WEIXIN_CIRCLE));
			}
		}
		shareItems.add(new ItemInfo(R.drawable.sms, "分享短信", TYPE_SMS));
	}

	public void shareTo(int type) {
		// Stored on the application because refreshWeiboInfo reads them after the share result
		// arrives.
		BSBDQJApplication.id = id;
		BSBDQJApplication.userInfo = weiboInfo;
		// This version check gates both WeChat branches.
		boolean canShare = WeiXinManager.getInstance(WXEntryActivity.this).checkVersion(WXEntryActivity.this);
		Bitmap bmp;
		switch (type) {
			case TYPE_SINA_WEIBO:
				// Only posts an error message; the rest of this case still runs.
				checkNetwork();
				if (imageUrl.length() > 0) {
					progressDialog = ProgressDialog.show(this, "", "正在处理数据中", true, true);
					progressDialog.setCanceledOnTouchOutside(false);
					// Loads the image, then takes the path of its disk-cache file for the helper.
					// Without an image, imagePath keeps its previous value.
					BitmapLoader.getInstance().loadBitmap(imageUrl);
					File imageFile = BitmapLoader.getInstance().getDiskCache().getFile(imageUrl);
					imagePath = imageFile.getAbsolutePath();
					if (progressDialog.isShowing() && progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				new WeiboShareHelper(this, handler, shareText, imagePath).shareWithAuth();
				break;
			case TYPE_WEIXIN_CIRCLE:
				if (canShare) {
					checkNetwork();
					bmp = BitmapLoader.getInstance().loadBitmap(imageUrl);
					// The last argument is true here for the timeline and false in the plain
					// WeChat share.
					WeiXinManager.getInstance(WXEntryActivity.this).shareWebpage(bmp, shareUrl, "来自开心笑话", weiboContent, true);
					break;
				}
				break;
			case TYPE_WEIXIN:
				checkNetwork();
				if (canShare) {
					Logger.i("", "--分享到微信得url" + imageUrl);
					bmp = BitmapLoader.getInstance().loadBitmap(imageUrl);
					WeiXinManager.getInstance(WXEntryActivity.this).shareWebpage(bmp, shareUrl, "来自开心笑话", weiboContent, false);
				}
				break;
			case TYPE_SMS:
				// "smsto:" with no number opens a blank compose screen, with the body passed as
				// sms_body.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", shareText);
				startActivity(it);
				break;
		}
	}

	/**
	 * the network check before shared to the third api.
	 */
	public void checkNetwork() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Message msg = handler.obtainMessage(MSG_ERROR, ErrorCodes.getErrorMessage(ErrorCodes.NETWORK_UNAVAILABLE));
			handler.sendMessage(msg);
		}
	}

	public void refreshWeiboInfo() {
		// Submits action code 5 for the stored id. Both callbacks finish the activity, so the
		// dialog closes whatever the result.
		ApiClient.submitWeiboAction(this, String.valueOf(BSBDQJApplication.id), 5, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// Copies the new counts into the shared item. It is saved through WeiboManager
				// only when marked favorite, and is broadcast in every case.
				if (response instanceof ShareBean) {
					ShareBean control = (ShareBean) response;
					BSBDQJApplication.userInfo.setGoodNum(control.getGoodNum());
					BSBDQJApplication.userInfo.setBadNum(control.getBadNum());
					BSBDQJApplication.userInfo.setShareCount(control.getShare());
					if (BSBDQJApplication.userInfo.isFavoriteFlag()) {
						WeiboManager.getInstance(WXEntryActivity.this).updateWeibo(BSBDQJApplication.userInfo);
					}
					RefreshManager.notifyBroadcast(RefreshManager.RefreshType.WEIBO_REFRESH, BSBDQJApplication.userInfo);
				}
				finish();
			}

			@Override
			public void onError(int errorCode, String msg) {
				Logger.i("", "msg:" + msg);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i("wx", "@@onDestroy");
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_ERROR:// 错误
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(WXEntryActivity.this, (String) msg.obj, 0).show();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					finish();
					break;

				case MSG_SUCCESS:
					Toast.makeText(WXEntryActivity.this, (String) msg.obj, 0).show();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// On success the finish comes from the refreshWeiboInfo callback, not from
					// here.
					refreshWeiboInfo();
					break;
			}
		}

	};

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		// Codes other than these three post no message, so the activity stays open.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Message msg = handler.obtainMessage(MSG_SUCCESS, "分享成功");
				handler.sendMessage(msg);
				Logger.i("", "---ERR_OK");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Message msg2 = handler.obtainMessage(MSG_ERROR, "分享取消");
				handler.sendMessage(msg2);
				Logger.i("", "---ERR_USER_CANCEL");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Message msg3 = handler.obtainMessage(MSG_ERROR, "分享被拒绝");
				handler.sendMessage(msg3);
				Logger.i("", "---ERR_AUTH_DENIED");
				break;
		}
	}
}
