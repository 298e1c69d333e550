/*
 * Displays one remote image, usually an animated GIF, sized from the caller's extras, and lets the
 * user copy its cached file into a DCIM folder. onCreate reads intent_url, content and
 * intent_width, then starts ImageLoaderUtil.displayImage with a progress listener. When loading
 * completes, the progress layout is swapped for the content and the save button appears. Saving
 * runs on a worker thread that reuses the image loader's disk-cache file and reports the outcome
 * as MSG_SAVE_RESULT. The handler dismisses the progress dialog and shows the outcome as a toast.
 * The save button becomes visible only in onLoadingComplete, after loading with disk caching
 * enabled.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cw.app.util.ImageLoaderUtil;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.Constants;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;
import com.cw.bsbdqj.storage.SaveSdTool;
import com.cw.app.util.DateUtils;
import com.cw.app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("HandlerLeak")
public class GifActivity extends BaseActivity{

	private GifImageView gifImage;
	private ProgressBar progressBar;
	private RelativeLayout contentLayout;
	private FrameLayout progressLayout;
	private ImageButton backButton;
	private TextView  titleView;
	private ImageButton saveButton;
	private RelativeLayout rootLayout ;
	private String imageUrl ;
	private String description;
	/**
	 * The only message the handler acts on; msg.obj carries the toast text.
	 */
	private static final int MSG_SAVE_RESULT = 0x502;	
    /** 图片显示的属性 */
	DisplayImageOptions displayOptions;
	/**
	 * Replaced in onCreate by the intent_width array. Index 0 is the width and index 1 the height
	 * in pixels, used both for the view's layout params and as the loader's target size.
	 */
	private int[] imageSize = new int[2];
	/**
	 * Set when save is tapped and dismissed by the handler when the result arrives.
	 */
	private AlertDialog progressDialog;
	
	/**
	 * Created on the UI thread; the save worker thread sends its single result message here.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SAVE_RESULT) {
            	if(progressDialog!=null){
            		progressDialog.dismiss();
            	}
            	showToast((String) msg.obj);
            }
        }
    };
    
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif);
		gifImage = (GifImageView)findViewById(R.id.gifDetailview); 
		
		progressBar = (ProgressBar) findViewById(R.id.show_gif_pb);
		contentLayout = (RelativeLayout) findViewById(R.id.show_gif_layout);
		progressLayout = (FrameLayout) findViewById(R.id.show_gif_progress_layout);
		backButton = (ImageButton) findViewById(R.id.title_left_iv);
		titleView =  (TextView) findViewById(R.id.title_content_tv);
		saveButton =(ImageButton) findViewById(R.id.title_right_iv);
		rootLayout = (RelativeLayout) findViewById(R.id.lineid);
		backButton.setVisibility(View.VISIBLE);
	    saveButton.setVisibility(View.GONE);
		titleView.setText("查看图片");
		
		// getExtras() and the intent_width array are used without checks, so the extras must be
		// present and the array must hold at least two entries.
		imageUrl = getIntent().getExtras().getString("intent_url");
		description = getIntent().getExtras().getString("content");
		imageSize = getIntent().getExtras().getIntArray("intent_width");
		ViewGroup.LayoutParams lp = gifImage.getLayoutParams();
		lp.width = imageSize[0];
		lp.height = imageSize[1];
		gifImage.setLayoutParams(lp);
		// Until loading finishes, only the progress layout is visible.
		contentLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		// Empty or failed URIs show default_fail. RGB_565 stores 2 bytes per pixel instead of 4
		// and has no alpha. Disk caching is what lets the GIF branch and saveImageToAlbum reach
		// the downloaded file.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_fail).showImageOnFail(R.drawable.default_fail).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// When DateUtils.isEmpty reports the URL empty, nothing is loaded, so the progress layout
		// stays up and the save button stays hidden.
		if(!DateUtils.isEmpty(imageUrl)){
			ImageLoaderUtil.displayImage(imageUrl, gifImage, displayOptions,  new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setProgress(0);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					contentLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
					// The decoded Bitmap holds a single frame, so for .gif URLs the GifImageView
					// is pointed at the cached file itself, which lets it play the animation.
					if (imageUri.endsWith(".gif")) {
						((GifImageView) view).setImageURI(Uri.fromFile(ImageLoader.getInstance().getDiskCache().get(imageUri)));
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			}, new ImageLoadingProgressListener(){
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					// Converts bytes to a percentage; for example, 3000 of 12000 bytes gives
					// round(25.0) = 25.
					progressBar.setProgress(Math.round(100.0f * current / total));				
				}
			}, imageSize);
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v2) {
			
				GifActivity.this.finish();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v2) {
				// Indeterminate dialog shown for the whole copy; it is dismissed only when
				// MSG_SAVE_RESULT reaches the handler.
				progressDialog=ProgressDialog.show(GifActivity.this, "保存图片", "图片正在保存中，请稍等...", true);	
				saveImageToAlbum(imageUrl);
			}
		});
		applyTheme();
	}
    
	private void saveImageToAlbum(final String strUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 目标目录
                String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + "/systemcache/" + Constants.sourceName;
                // The folder is created if missing, because copyFile opens the target with
                // FileOutputStream, which needs an existing parent directory.
                File defaultDir = new File(dir);
                if (!defaultDir.exists()) {
                    defaultDir.mkdirs();
                }

            	File oldFile = ImageLoader.getInstance().getDiskCache().get(strUrl);
            	// The target name is the cache file's name plus .gif, so the same URL always maps
            	// to the same target, and an existing target is reported as already saved without
            	// copying.
            	String newFile = dir+"/"+oldFile.getName()+".gif";
                
         		// One Message serves all three outcomes and is sent exactly once per save.
         		Message msg = new Message();
         		msg.what = MSG_SAVE_RESULT;
         		if(new File(newFile).exists()){
         			msg.obj = "图片已保存";
         			handler.sendMessage(msg);	
         			return ;
         		}
         		// 先复制文件，再通知媒体库扫描
         		if(copyFile(oldFile.getPath(), newFile)){
            		SaveSdTool.scanMediaFile(currentActivity, newFile);
            		msg.obj = "图片成功保存到相册";
            		handler.sendMessage(msg);	
            	}else{
            		msg.obj = "图片保存失败";
            		handler.sendMessage(msg);	
            	}
        	  
             }
               
        }).start();
    }
	
	
	public void applyTheme() {
		// As in the list screen, a nightMode of 8737 selects black backgrounds, night button
		// images and a grey title; any other value uses the white set.
		if (BSBDQJApplication.nightMode == 8737) {
			 rootLayout.setBackgroundColor(Color.parseColor("#000000"));
			 backButton.setImageResource(R.drawable.back_night_btn);
			 saveButton.setImageResource(R.drawable.save_night_btn);
			 titleView.setTextColor(Color.parseColor("#666666"));
			 contentLayout.setBackgroundColor(Color.parseColor("#000000"));
			 progressLayout.setBackgroundColor(Color.parseColor("#000000"));
		  }else {
			 rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			 backButton.setImageResource(R.drawable.back_btn);
			 saveButton.setImageResource(R.drawable.save_btn);
			 titleView.setTextColor(Color.parseColor("#ffffff"));
			 contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			 progressLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}
	
	   /**
	    * Returns false when the source is missing or any exception is thrown, and true after the
	    * last chunk is written. It copies in 1444-byte chunks, so a 3000-byte file takes reads of
	    * 1444, 1444 and 112. bytesum is only printed as a running total.
	    */
	   public Boolean copyFile(String oldPath, String newPath) { 
       try { 
               int bytesum = 0; 
               int byteread = 0; 
               File oldfile = new File(oldPath); 
            	   if (oldfile.exists()) { 
                       InputStream inStream = new FileInputStream(oldPath); 
                       FileOutputStream fs = new FileOutputStream(newPath); 
                       
                       byte[] buffer = new byte[1444]; 
		               while ((byteread = inStream.read(buffer)) != -1) { 
		                       bytesum += byteread;
		                       System.out.println(bytesum); //字节数 文件大小
		                       fs.write(buffer, 0, byteread); 
		                   } 
		                   inStream.close(); 
                       return true;
		          }else{
		        	  return false;
		          }
           } 
      catch (Exception e) { 
    	  Logger.i("GifActivity", "复制单个文件操作出错"); 
           e.printStackTrace(); 
           return false;
      } 

  } 
	
	private void writeStreamToFile(InputStream is, String path) {

		InputStream in = null;
		FileOutputStream out = null;

		try {
			
			File cacheFile = new File(path);

			in = is;
			out = new FileOutputStream(cacheFile);

			byte[] buf = new byte[2048];
			int len;

			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
