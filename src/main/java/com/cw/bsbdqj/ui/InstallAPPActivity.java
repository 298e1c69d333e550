/*
 * Performs one action chosen by the push_type extra and finishes immediately inside onCreate,
 * without showing any UI. handlePushType maps each TYPE_ constant to an action: install an APK
 * from a path, enqueue a download, open a web page, or retry a download through ApkDownloadTask. A
 * missing push_type defaults to TYPE_DOWNLOAD, and unknown values do nothing.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cw.download.DownloadManager;
import com.cw.bsbdqj.service.ApkDownloadTask;
import com.cw.app.util.Logger;

import java.io.File;

/**
 * 处理推送消息的动作
 */
public class InstallAPPActivity extends Activity {

	/**
	 * 推送消息下载安装tpye
	 */
	public static final int TYPE_INSTALL_APK = 1;
	/**
	 * 推送消息下载应用包tpye
	 */
	public static final int TYPE_PACK = 2;
	/**
	 * 推送消息下载app信息tpye
	 */
	public static final int TYPE_DOWNLOAD = 3;

	/**
	 * 直接打开网页
	 */
	public static final int TYPE_OPEN_URL = 4;
	
	/**
	 * 再次下载  type
	 */
	public static final int TYPE_DOWNLOAD_RETRY = 5;
	
	/**
	 * Holds the installer intent; it is assigned only in the TYPE_INSTALL_APK branch.
	 */
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		Logger.i("InstallAPPActivity", "=====bundle===" + bundle);
		int type = bundle.getInt("push_type", TYPE_DOWNLOAD);
		Logger.i("InstallAPPActivity", "=====IS_DOWN=====" + TYPE_DOWNLOAD);
		handlePushType(type);
		// finish() runs right after dispatch, so any activity or download started there continues
		// after this activity is gone.
		finish();
	}
	
	public void handlePushType(int type){
		String  fileName;
		switch (type) {
		case TYPE_INSTALL_APK:
			String path = getIntent().getExtras().getString("APP");// 下载成功后的路径操作
			Logger.i("InstallAPPActivity", "---installpath" + path);
			fileName = path;
			intent = new Intent(Intent.ACTION_VIEW);
			// The path from the APP extra is passed to the package installer through the APK MIME
			// type.
			intent.setDataAndType(Uri.fromFile(new File(fileName)),
					"application/vnd.android.package-archive");
			startActivity(intent);
			break;
		case TYPE_PACK:
			getIntent().getExtras().getString("push_pack");
			break;
		case TYPE_DOWNLOAD:
			String url = getIntent().getExtras().getString("push_down_url");//获取下载url
			// packageName stays empty when push_content is absent, and it is passed to enqueueUrl
			// together with the URL either way.
			String packageName="";
			if(this.getIntent().hasExtra("push_content")){
					packageName = getIntent().getExtras().getString("push_content");
			}
			DownloadManager.getInstance(this).enqueueUrl(packageName, url);// 开始下资源
			
			break;
		case TYPE_OPEN_URL:
			String webUrl = getIntent().getExtras().getString("push_url");
			Uri uri = Uri.parse(webUrl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			if(!webUrl.startsWith("http://")){
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				if(it.resolveActivity(getPackageManager()) == null){
					it.setComponent(null);
				}
				}
			startActivity(it);
			break;
		
		case TYPE_DOWNLOAD_RETRY:
			String downUrlAgain = getIntent().getExtras().getString("push_url_again");//获取下载url
			ApkDownloadTask  tAgain =  new ApkDownloadTask(this, downUrlAgain);
			tAgain.start();
			break;
		}
		
		
	}

}
