/*
 * Shows a three-page swipeable introduction, writes default mode values to Preferences and to the
 * static BSBDQJApplication fields, and on a mobile network asks the user about the traffic-saving
 * mode. onCreate builds the image list and gives it to LeadPagerAdapter, which inflates one page
 * per image and shows the button only on the last page. LeadOnclick records the FirstRunning flag
 * and moves on to MainFrameActivity. The dialog's two buttons overwrite the Save_Liuliang_Mode
 * value written in onCreate, in Preferences and in the static field alike.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.cw.app.util.Preferences;
import com.cw.bsbdqj.network.NetworkUtils;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件第一次使用时的引导页面
 * 
 * @ClassName: LeadActivity.java
 */
public class LeadActivity extends Activity
{
	/**
	 * Drawable ids in page order; the adapter keeps this same list, so its size (three) is the
	 * page count.
	 */
	private List<Integer> imageIds = new ArrayList<Integer>();
	private ViewPager pager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.lead);
		imageIds.add(R.drawable.lead_1);
		imageIds.add(R.drawable.lead_2);
		imageIds.add(R.drawable.lead_3);
		pager = (ViewPager) findViewById(R.id.Lead_viewPage_ID);
		pager.setAdapter(new LeadPagerAdapter(imageIds));
		pager.setCurrentItem(0);

		/** 设置默认的存储模式，即存储指定的模式位有效 */
		Preferences.getInstance(this).putInt("Save_Progress", 10975);
		Preferences.getInstance(this).putInt("Night_Mode", 4370);
		Preferences.getInstance(this).putInt("Save_Liuliang_Mode", 293);

		// Mirrors the values just stored into static application fields; this method and the
		// dialog each write both copies so they stay equal.
		BSBDQJApplication.nightMode = 4370;
		BSBDQJApplication.saveProgress = 10975;
		BSBDQJApplication.saveTrafficMode = 293;
		BSBDQJApplication.updateChecked = true;
		// The traffic-saving choice is offered only on a mobile network; otherwise the 293 written
		// above stays in place.
		if (NetworkUtils.getNetworkType(LeadActivity.this) == BaseActivity.MOBILE_NETWORK) {
			showSaveModeDialog();
		}
	}

	/**
	 * Stores FirstRunning as true, starts MainFrameActivity, then finishes so this screen leaves
	 * the back stack.
	 */
	public void LeadOnclick(View v)
	{
		/** 修改第一次运行的标志 */
		Preferences.getInstance(this).putBoolean("FirstRunning", true);
		Intent intent = new Intent(this, MainFrameActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * ViewPage 的适配器，为其提供数据 显示的内容。
	 */
	private class LeadPagerAdapter extends PagerAdapter
	{
		private List<Integer> images;

		public LeadPagerAdapter(List<Integer> listImage)
		{
			this.images = listImage;
		}

		@Override
		public int getCount()
		{
			return this.images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// The key object for a page is the inflated view itself, as returned by
			// instantiateItem, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View imageLayout = getLayoutInflater().inflate(
					R.layout.lead_item, container, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.Lead_Item_ID);
			// Position 2 is the last of the three images, so only that page shows Lead_Btn_ID;
			// every other page sets it to GONE explicitly.
			if (position == 2)
			{
				imageLayout.findViewById(R.id.Lead_Btn_ID).setVisibility(
						View.VISIBLE);
			}
			else
			{
				imageLayout.findViewById(R.id.Lead_Btn_ID).setVisibility(
						View.GONE);
			}
			imageView.setBackgroundResource(this.images.get(position));
			// The view is added to the container here and removed by destroyItem when ViewPager
			// drops the page.
			container.addView(imageLayout, 0);
			return imageLayout;
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must press a button: 进入 keeps 293 and 否 switches
	 * to 294, and each writes both Preferences and the static field.
	 */
	public void showSaveModeDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.prompt)
				.setTitle(R.string.save_mode_dialog_title)
				.setMessage(R.string.save_mode_dialog_content)
				.setCancelable(false)
				.setPositiveButton("进入",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Preferences.getInstance(LeadActivity.this).putInt("Save_Liuliang_Mode",
										293);
								BSBDQJApplication.saveTrafficMode = 293;
							}
						})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Preferences.getInstance(LeadActivity.this).putInt("Save_Liuliang_Mode",
								294);
						BSBDQJApplication.saveTrafficMode = 294;
					}
				}).create().show();
	}
}
