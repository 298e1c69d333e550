/*
 * Lets the user rearrange a four-slot navigation bar and choose which categories fill it, then
 * saves that choice to preferences. onCreate loads four slot tags and one spare tag, reorders the
 * bar's buttons to match, and attaches two touch listeners. One listener drags bar buttons
 * sideways to reorder them. The other lifts a floating copy of a category icon and drops it onto a
 * bar slot near the bottom of the screen. barTags, spareTag and the order of radioBar's first four
 * children are shared state that the drag handlers update together, and the right title button
 * writes them back and notifies RefreshManager.
 */
package com.cw.bsbdqj.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;
import com.cw.bsbdqj.manager.RefreshManager;
import com.cw.app.util.DensityUtil;
import com.cw.app.util.Logger;
import com.cw.app.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class CustomNavBar extends Activity
{
	private Preferences prefs;

	/**
	 * Used only as the log tag in the icon listener.
	 */
	private String tag = "";
	/**
	 * Tag of the category left out of the bar; placeButton replaces it when an icon overwrites a
	 * slot, and it is saved under the fifth preference key.
	 */
	private String spareTag = "";
	public final static String TAG_BAD_THING = "badthing";
	public final static String TAG_CONNOTATION = "connotation";
	public final static String TAG_GIRL = "girl";
	public final static String TAG_CARTOON = "cartoon";
	public final static String TAG_HOT_COMMENT = "hotComment";
	/**
	 * Tags of bar slots 0 to 3 in on-screen order; index i describes radioBar child i.
	 */
	private List<String> barTags = new ArrayList<String>();
	/**
	 * Bar position of the button being dragged, found on ACTION_DOWN and used on ACTION_UP to move
	 * its tag in barTags.
	 */
	private int dragIndex = -1;
	private LinearLayout radioBar;
	private WindowManager.LayoutParams dragLayoutParams;
	private WindowManager windowManager;
	private ImageView dragImage;
	private ImageButton leftButton; // 左侧按钮
	private ImageButton rightButton; // 右侧按钮
	private TextView titleText;// 页面中间的标题
	private int dragWidth;
	private int dragHeight;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Raw Y at or below which a released icon counts as dropped onto the bar.
	 */
	private int bottomThreshold;
	private LinearLayout pullIconBar;
	/**
	 * Left edge of the dragged bar button when the finger lifts; findDropPosition compares it with
	 * the first button's right edge.
	 */
	private int originalLeft;
	/**
	 * startX is the touch offset inside the button and startY is the raw Y minus the button's top,
	 * so subtracting them from later raw coordinates keeps the grab point under the finger.
	 */
	private int startX;
	private int startY;
	private View.OnTouchListener barTouchListener;
	private View.OnTouchListener pullTouchListener;

	/**
	 * Views must be bound before the saved tags, listeners and theme are applied, and both
	 * listeners must exist before the loops below attach them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_navbar);
		this.prefs = Preferences.getInstance(this);

		bindViews();
		loadSavedTags();
		setupTitleAndClicks();
		setupPullTouchListener();
		setupBarTouchListener();
		// 获取屏幕大小，判断图标是否拖放在底部
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		screenHeight = dm2.heightPixels;
		screenWidth = dm2.widthPixels;
		// Example: if 55 dp converts to 165 px on a 1920-pixel-tall screen, a drop with raw Y of
		// 1755 or more lands on the bar.
		bottomThreshold = screenHeight - DensityUtil.dipToPx(this, 55.0F);
		Logger.i("screen", "screenHeight=" + screenHeight + " screenWidth=" + screenWidth);

		pullIconBar = (LinearLayout) findViewById(R.id.PullIcon);
		// Must run before the listener loop, so the loop sees the reordered first four buttons.
		arrangeBar();// 整理导航栏
		// The last child stays fixed at the end and gets no drag listener; the ACTION_DOWN search
		// and findDropPosition skip it as well.
		for (int i = 0; i < radioBar.getChildCount() - 1; i++) { // 导航条绑定触摸监听事件
			Button tx = (Button) radioBar.getChildAt(i);
			if (tx != null) {
				tx.setOnTouchListener(barTouchListener);
				tx.setLongClickable(true);
			} else
				Logger.i("", "Err");
		}
		// Each icon's view tag holds its number as a string, which the listener and setButtonStyle
		// both parse.
		for (int i = 0; i < pullIconBar.getChildCount(); i++) {
			Button tx = (Button) pullIconBar.getChildAt(i);
			if (tx != null) {
				tx.setOnTouchListener(pullTouchListener);// 图标绑定触摸监听
				tx.setLongClickable(true);// 可以长按
			} else
				Logger.i("", "Err");
		}
		applyTheme();
		// 最后刷新
		refreshPullIcons();
	}

	/**
	 * Colors the title bar, its buttons, the second bar button and the page background, using the
	 * dark set only when BSBDQJApplication.nightMode equals the value tested.
	 */
	public void applyTheme()
	{
		if (BSBDQJApplication.nightMode == 8737)// 夜间模式
		{
			// 设置关闭按钮和提交按钮背景
			leftButton.setImageResource(R.drawable.back_night_btn);
			rightButton.setImageResource(R.drawable.send_night_btn);
			// 设置顶部标题栏字体颜色
			titleText.setTextColor(Color.parseColor("#666666"));
			((Button) findViewById(R.id.BaranotherID)).setTextColor(Color.parseColor("#666666"));
			// 设置主布局背景颜色
			findViewById(R.id.Custom_layout).setBackgroundColor(Color.parseColor("#000000"));
			// 设置顶部标题栏背景颜色
			findViewById(R.id.showbigIDlayout).setBackgroundColor(Color.parseColor("#292929"));
		}
		else
		{
			// 设置关闭按钮和提交按钮背景
			leftButton.setImageResource(R.drawable.back_btn);
			rightButton.setImageResource(R.drawable.send_btn);
			// 设置顶部标题栏字体颜色
			titleText.setTextColor(Color.parseColor("#ffffff"));
			((Button) findViewById(R.id.BaranotherID)).setTextColor(Color.parseColor("#ffffff"));
			// 设置主布局背景颜色
			findViewById(R.id.Custom_layout).setBackgroundColor(Color.parseColor("#ffffff"));
			// 设置顶部标题栏背景颜色
			findViewById(R.id.showbigIDlayout).setBackgroundColor(this.getResources().getColor(R.color.titile_background_color));
		}
	}

	private void setupPullTouchListener()
	{
		// Every branch returns false, so the button's own touch handling still runs; because the
		// button is long-clickable, it keeps receiving MOVE and UP after DOWN.
		pullTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 获得点击时的图标位置坐标位置
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					dragWidth = v.getWidth();
					dragHeight = v.getHeight();
					// The icon tag must be a numeric string from 1 to 5; a non-numeric tag throws
					// NumberFormatException here.
					int t = Integer.valueOf((String) v.getTag());
					// Enabling the drawing cache gives a bitmap snapshot of the button for the
					// floating copy.
					v.setDrawingCacheEnabled(true);
					Bitmap bitmap = v.getDrawingCache();
					showDragImage(bitmap, x, y, t);
					setButtonStyle(v, true);// 改变按钮样式
					Logger.i(tag, tag + " x=" + event.getRawX() + " y=" + event.getRawY());
					return false;

				case MotionEvent.ACTION_MOVE:
					// 拖动按键过程中
					int moveX = (int) event.getRawX();
					int moveY = (int) event.getRawY();
					moveDragImage(moveX, moveY);// 动态修改触摸图标的位置
					return false;

				// Cancel discards the floating copy without placing anything, then restores the
				// icon styles from barTags.
				case MotionEvent.ACTION_CANCEL:
					// 手势取消时移除拖动图标
					if (dragImage != null) {
						windowManager.removeView(dragImage);
						dragImage = null;
					}
					setButtonStyle(v, false);// 改变按钮样式
					refreshPullIcons();
					break;

				case MotionEvent.ACTION_UP:
					// 放开 按键之后
					int UpX = (int) event.getRawX();
					int UpY = (int) event.getRawY();
					// The icon is placed first and the button style is reset after, so
					// refreshPullIcons can paint every icon from the updated barTags.
					releaseDragImage(UpX, UpY);
					setButtonStyle(v, false);// 改变按钮样式
					refreshPullIcons();
					break;
				}
				return false;
			}
		};
	}

	/**
	 * Paints the icon strip from barTags: icons whose tag is in the bar get the normal drawable
	 * and gray text, and the one left out gets the pressed drawable and the title color.
	 */
	public void refreshPullIcons()
	{
		// Starts at 10, the sum of indexes 0 to 4, and each bar tag subtracts its own index, which
		// leaves the missing index. For example, bar tags at 0, 1, 2 and 4 give 10 - 1 - 2 - 4 =
		// 3. This needs four distinct known tags; otherwise record falls outside 0 to 4 and img1
		// stays null.
		int record = 10;
		int location;
		for (int i = 0; i < barTags.size(); i++) {
			// 定位到相应位置
			location = tagIndex(barTags.get(i));
			Drawable img = null;
			if (location != -1) {
				// 重新绘制相应图标
				switch (location) {
				case 0:
					// Index 0 subtracts nothing, so adding it keeps the sum rule intact.
					record += location;
					img = getResources().getDrawable(R.drawable.bad_thing_night);
					break;
				case 1:
					record -= location;
					img = getResources().getDrawable(R.drawable.connotation_night);
					break;
				case 2:
					record -= location;
					img = getResources().getDrawable(R.drawable.sister_night);
					break;
				case 3:
					record -= location;
					img = getResources().getDrawable(R.drawable.game_center_night);
					break;
				case 4:
					record -= location;
					img = getResources().getDrawable(R.drawable.hot_night);
					break;
				}
				// Compound drawables need explicit bounds, and the drawable's minimum size is used
				// here and in the other setCompoundDrawables calls.
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				((Button) pullIconBar.getChildAt(location)).setCompoundDrawables(null, img, null, null);
				((Button) pullIconBar.getChildAt(location)).setTextColor(Color.parseColor("#585858"));
			}
		}
		// record 为不在导航条中的图标位置
		Drawable img1 = null;
		switch (record) {
		case 0:
			img1 = getResources().getDrawable(R.drawable.bad_thing_night_press);
			break;
		case 1:
			img1 = getResources().getDrawable(R.drawable.connotation_night_press);
			break;
		case 2:
			img1 = getResources().getDrawable(R.drawable.sister_night_press);
			break;
		case 3:
			img1 = getResources().getDrawable(R.drawable.game_center_night_press);
			break;
		case 4:
			img1 = getResources().getDrawable(R.drawable.hot_night_press);
			break;
		}
		img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
		((Button) pullIconBar.getChildAt(record)).setCompoundDrawables(null, img1, null, null);
		((Button) pullIconBar.getChildAt(record)).setTextColor(getResources().getColor(R.color.titile_background_color));
		System.gc();
	}

	/**
	 * Maps a tag to icon index 0 to 4, which matches both the pullIconBar child order and
	 * viewForTag's order; unknown tags give -1.
	 */
	private int tagIndex(String buttonName)
	{
		return buttonName.equals(TAG_BAD_THING) ? 0 :
			buttonName.equals(TAG_CONNOTATION) ? 1 :
			buttonName.equals(TAG_GIRL) ? 2 :
			buttonName.equals(TAG_CARTOON) ? 3 :
			buttonName.equals(TAG_HOT_COMMENT) ? 4 : -1;
	}

	/**
	 * isshow true gives the in-bar look (normal drawable, gray text), and false gives the pressed
	 * drawable and the title color.
	 */
	@SuppressLint("ResourceAsColor")
	public void setButtonStyle(View v, boolean isshow)
	{
		Drawable img1;// 创建图像
		Logger.i("ishow", "ishow" + isshow + "  ");
		// 切换按钮样式
		img1 = getResources().getDrawable(R.drawable.bottom_badthing_style_night);
		// The view's tag, 1 to 5, picks the category; any other value keeps the fallback drawable
		// set just above.
		int t = Integer.valueOf((String) v.getTag());
		switch (t) {
		case 1:
			if (isshow)
				img1 = getResources().getDrawable(R.drawable.bad_thing_night);
			else
				img1 = getResources().getDrawable(R.drawable.bad_thing_night_press);
			break;
		case 2:
			if (isshow)
				img1 = getResources().getDrawable(R.drawable.connotation_night);
			else
				img1 = getResources().getDrawable(R.drawable.connotation_night_press);
			break;
		case 3:
			if (isshow)
				img1 = getResources().getDrawable(R.drawable.sister_night);
			else
				img1 = getResources().getDrawable(R.drawable.sister_night_press);
			break;
		case 4:
			if (isshow)
				img1 = getResources().getDrawable(R.drawable.game_center_night);
			else
				img1 = getResources().getDrawable(R.drawable.game_center_night_press);
			break;
		case 5:
			if (isshow)
				img1 = getResources().getDrawable(R.drawable.hot_night);
			else
				img1 = getResources().getDrawable(R.drawable.hot_night_press);
			break;
		}

		if (isshow)
			((Button) v).setTextColor(Color.parseColor("#585858"));
		else
			((Button) v).setTextColor(getResources().getColor(R.color.titile_background_color));

		img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
		((Button) v).setCompoundDrawables(null, img1, null, null);
	}

	/**
	 * 显示拖动图像
	 * @param tag 位置标示
	 */
	private void showDragImage(Bitmap btp, int x, int y, int tag)
	{
		// Draws the snapshot in its own window through WindowManager so it can move over the whole
		// screen; a null bitmap does nothing and leaves dragImage unchanged.
		if (btp != null) {
			windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(200, 200));

			dragLayoutParams = new WindowManager.LayoutParams();
			dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
			// 以屏幕左上角为原点，设置x、y初始值
			dragLayoutParams.x = x - dragWidth;
			// Offsets by the button's size so the copy sits up and to the left of the finger; for
			// example, a 100x120 button touched at 500,1700 appears at 400,1580.
			dragLayoutParams.y = y - dragHeight;

			// 设置悬浮窗口长宽数据
			dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			// 悬浮窗不可触摸、不获取焦点，事件传递到后面的窗口
			dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// 半透明背景
			dragLayoutParams.format = PixelFormat.TRANSLUCENT;
			// The flags above make the copy ignore touches and focus, so the finger's MOVE and UP
			// events keep reaching the source button.
			dragLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
			dragLayoutParams.windowAnimations = 0;
			imageView.setImageBitmap(btp);
			windowManager.addView(imageView, dragLayoutParams);
			dragImage = imageView;

			// Only tags 1 to 5 are copied onto the floating image, and releaseDragImage reads this
			// Integer back.
			switch (tag) {
			case 1:
				dragImage.setTag(1);
				break;
			case 2:
				dragImage.setTag(2);
				break;
			case 3:
				dragImage.setTag(3);
				break;
			case 4:
				dragImage.setTag(4);
				break;
			case 5:
				dragImage.setTag(5);
				break;
			}
		}
	}

	/**
	 * 放开 按键之后
	 * @param UpX 放开时的横坐标
	 * @param UpY 放开时的纵坐标
	 */
	public void releaseDragImage(int UpX, int UpY)
	{
		String buttonName = "";
		String buttonTag = "";
		Drawable imageres = null;
		// Returns when no floating copy exists, for example after a cancel or a null snapshot.
		if (dragImage == null)
			return;
		int tag = (Integer) dragImage.getTag();
		switch (tag) {
		case 1:
			buttonName = "破事";
			buttonTag = TAG_BAD_THING;
			imageres = this.getResources().getDrawable(R.drawable.bad_thing_night_press);
			break;
		case 2:
			buttonName = "内涵";
			buttonTag = TAG_CONNOTATION;
			imageres = this.getResources().getDrawable(R.drawable.connotation_night_press);
			break;
		case 3:
			buttonName = "妹纸";
			buttonTag = TAG_GIRL;
			imageres = this.getResources().getDrawable(R.drawable.sister_night_press);
			break;
		case 4:
			buttonName = "漫画";
			buttonTag = TAG_CARTOON;
			imageres = this.getResources().getDrawable(R.drawable.game_center_night_press);
			break;
		case 5:
			buttonName = "热门";
			buttonTag = TAG_HOT_COMMENT;
			imageres = this.getResources().getDrawable(R.drawable.hot_night_press);
			break;
		}
		// At or below bottomThreshold, the X position picks a slot by fifths of the screen width.
		// For a 1080-pixel width the bounds are 216, 432, 648 and 864, so a drop at X 500 fills
		// slot 2 and a drop beyond 864 places nothing.
		imageres.setBounds(0, 0, imageres.getMinimumWidth(), imageres.getMinimumHeight());

		// 1,当须拖放高度在底部时
		if (UpY >= bottomThreshold) {
			// 2,判断所拖放位置
			if (UpX <= (screenWidth / 5)) {
				// 1号位
				placeButton(buttonTag, 0, buttonName, imageres);
			}
			else if (UpX <= (screenWidth / 5 * 2)) {
				// 2号位
				placeButton(buttonTag, 1, buttonName, imageres);
			}
			else if (UpX <= (screenWidth / 5 * 3)) {
				// 3号位
				placeButton(buttonTag, 2, buttonName, imageres);
			}
			else if (UpX <= (screenWidth / 5 * 4)) {
				// 4号位
				placeButton(buttonTag, 3, buttonName, imageres);
			}
		}
		// 移除拖动图标
		if (null != dragImage) {
			// The copy is removed whether or not a slot was filled.
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}

	/**
	 * If the tag is already in the bar, it is swapped with the target slot in both barTags and
	 * radioBar. Otherwise the tag is written into the slot, that button is relabeled, and the
	 * displaced tag becomes spareTag.
	 */
	private void placeButton(String buttonTag, int location, String buttonName, Drawable imageres)
	{
		// 1,搜索整个导航条，为空或不在其中
		int i = 0;
		for (i = 0; i < barTags.size(); i++) {
			// 2,在其中，交换位置
			if (buttonTag.equals(barTags.get(i))) {
				// Both views are read before any removal, since removing one shifts the indexes of
				// the others.
				View v1 = radioBar.getChildAt(location);
				View v2 = radioBar.getChildAt(i);
				String temp1 = barTags.get(location);
				String temp2 = barTags.get(i);
				barTags.remove(i);
				barTags.add(i, temp1);
				barTags.remove(location);
				barTags.add(location, temp2);
				radioBar.removeView(v1);
				radioBar.addView(v1, i);
				radioBar.removeView(v2);
				radioBar.addView(v2, location);
				Logger.i("menu", "  0=" + barTags.get(0) + "  1=" + barTags.get(1) + "  2=" + barTags.get(2) + "  3=" + barTags.get(3));
				return;
			}
		}
		// 3,不在其中，覆盖相应图标
		spareTag = barTags.get(location);
		// The button object stays in place and only its text and drawable change, so its old
		// category now lives only in spareTag.
		barTags.remove(location);
		barTags.add(location, buttonTag);
		((Button) radioBar.getChildAt(location)).setText(buttonName);
		((Button) radioBar.getChildAt(location)).setCompoundDrawables(null, imageres, null, null);
		Logger.i("menu", "  0=" + barTags.get(0) + "  1=" + barTags.get(1) + "  2=" + barTags.get(2) + "  3=" + barTags.get(3));
		return;
	}

	public void moveDragImage(int x, int y)
	{
		if (dragImage != null) {
			// 动态修改触摸图标的位置
			dragLayoutParams.alpha = 0.8f;
			dragLayoutParams.x = x - dragWidth;
			dragLayoutParams.y = y - dragHeight;
			windowManager.updateViewLayout(dragImage, dragLayoutParams);
		}
	}

	private void setupBarTouchListener()
	{
		// Moves the touched button freely with the finger and, on release, reinserts it at the
		// slot under its left edge.
		barTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Skips the last child, which takes no part in reordering.
					for (int i = 0; i < radioBar.getChildCount() - 1; i++) // 不包含最后的图标
					{
						if (v.equals(radioBar.getChildAt(i))) {
							dragIndex = i;
							break;
						}
					}
					startX = (int) event.getX();
					startY = y - v.getTop();
					Logger.i("", "startX=" + startX + " startY=" + startY);
					break;
				case MotionEvent.ACTION_UP:
					// Read after the moves, so this is where the button was dropped, not where it
					// started.
					originalLeft = v.getLeft();
					// 获取拖放位置
					int dest = findDropPosition(v);
					// 交换位置
					radioBar.removeView(v);
					radioBar.addView(v, dest);
					// Moves the tag the same way as the view, so index i of barTags still names
					// child i.
					String temp1 = barTags.get(dragIndex);
					barTags.remove(dragIndex);
					barTags.add(dest, temp1);
					Logger.i("menu", "0=" + barTags.get(0) + "  1=" + barTags.get(1) + "  2=" + barTags.get(2) + "  3=" + barTags.get(3));
					break;
				case MotionEvent.ACTION_MOVE:
					int temp_x = x - startX;
					int temp_y = y - startY;
					Logger.i("", temp_x + " , " + temp_y);
					// Sets the bounds directly; the parent's next layout pass replaces them, so
					// only the reinsertion on ACTION_UP sets the final position.
					v.layout(temp_x, temp_y, x - startX + v.getWidth(), v.getHeight() + temp_y);
					v.bringToFront(); // 拖动时子View处于顶层
					v.postInvalidate();// 重画
					break;
				}
				return false;
			}
		};
	}

	/**
	 * Returns the index to reinsert at, from 0 to childCount minus 2, which is 3 when there are
	 * five children.
	 */
	public int findDropPosition(View v)
	{
		int i;
		// 获取移动坐标，循环定位区域（不包括最后一位）
		for (i = 0; i < radioBar.getChildCount() - 2; i++) {
			Button tv = (Button) radioBar.getChildAt(i);
			Button tv2 = (Button) radioBar.getChildAt(i + 1);

			// If the dropped left edge lies strictly between two neighbours' left edges, the slot
			// after the left one is chosen.
			if (v.getLeft() > tv.getLeft() && v.getLeft() < tv2.getLeft())
				return i + 1;
			// Chosen when the first button's right edge passes the drop point, meaning the button
			// was dropped over the first slot.
			if (((Button) radioBar.getChildAt(0)).getRight() > originalLeft)
				return 0;
		}
		// Default when no test matched: the last reorderable slot.
		return radioBar.getChildCount() - 2;
	}

	private void bindViews()
	{
		radioBar = (LinearLayout) findViewById(R.id.Bar_radio);
		leftButton = (ImageButton) findViewById(R.id.title_left_iv);
		rightButton = (ImageButton) findViewById(R.id.title_right_iv);
		titleText = (TextView) findViewById(R.id.title_content_tv);
	}

	private void setupTitleAndClicks()
	{
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		titleText.setText("自定义导航栏");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Saves the slots in order under the keys ending 0 to 3 and the spare under the
				// key ending 4, the same keys loadSavedTags reads.
				prefs.putString("bsddqj0", barTags.get(0));
				prefs.putString("bsddqj1", barTags.get(1));
				prefs.putString("bsddqj2", barTags.get(2));
				prefs.putString("bsddqj3", barTags.get(3));
				prefs.putString("bsddqj4", spareTag);
				// Tells other screens the bar changed before this one closes.
				RefreshManager.notifySecondary(RefreshManager.RefreshType.CUSTOM_NAV_BAR, null);
				Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
				closeActivity();
			}
		});
	}

	private void closeActivity()
	{
		this.finish();
	}

	/**
	 * Fills barTags in slot order; it must run before arrangeBar and refreshPullIcons, which both
	 * read it.
	 */
	private void loadSavedTags()
	{
		spareTag = prefs.getString("bsddqj4");
		barTags.add(prefs.getString("bsddqj0"));
		barTags.add(prefs.getString("bsddqj1"));
		barTags.add(prefs.getString("bsddqj2"));
		barTags.add(prefs.getString("bsddqj3"));
	}

	/**
	 * Reorders the first four bar buttons to match barTags; each tag maps to its fixed button
	 * through viewForTag.
	 */
	private void arrangeBar()
	{
		// 覆盖第5个图标
		Drawable imageres = getResources().getDrawable(R.drawable.hot_night_press);
		imageres.setBounds(0, 0, imageres.getMinimumWidth(), imageres.getMinimumHeight());

		// 防止覆盖当前视图的按钮，交换位置使其到最后一位
		int location = -1;
		// A tag that maps to the fifth child cannot move into slots 0 to 3, because that child
		// stays last. The spare tag's button takes its slot instead and is relabeled below as the
		// hot category. Only the first such slot is handled.
		View v0 = viewForTag(barTags.get(0));
		View v1 = viewForTag(barTags.get(1));
		View v2 = viewForTag(barTags.get(2));
		View v3 = viewForTag(barTags.get(3));
		if (v0.equals(radioBar.getChildAt(4))) {
			location = 0;
			v0 = viewForTag(spareTag);
		}
		else if (v1.equals(radioBar.getChildAt(4))) {
			location = 1;
			v1 = viewForTag(spareTag);
		}
		else if (v2.equals(radioBar.getChildAt(4))) {
			location = 2;
			v2 = viewForTag(spareTag);
		}
		else if (v3.equals(radioBar.getChildAt(4))) {
			location = 3;
			v3 = viewForTag(spareTag);
		}
		// Removes from the highest index down so the lower indexes do not shift; the fifth child
		// drops to index 0, and the four inserts push it back to index 4.
		radioBar.removeViewAt(3);
		radioBar.removeViewAt(2);
		radioBar.removeViewAt(1);
		radioBar.removeViewAt(0);
		radioBar.addView(v0, 0);
		radioBar.addView(v1, 1);
		radioBar.addView(v2, 2);
		radioBar.addView(v3, 3);

		// 为原来位置对应的按钮赋值
		if (-1 != location) {
			((Button) radioBar.getChildAt(location)).setText("热门");
			((Button) radioBar.getChildAt(location)).setCompoundDrawables(null, imageres, null, null);
		}
	}

	/**
	 * Unknown tags, and the hot-comment tag, fall through to the fifth child.
	 */
	private View viewForTag(String recordString)
	{
		return recordString.equals(TAG_BAD_THING) ? radioBar.getChildAt(0) :
			recordString.equals(TAG_CONNOTATION) ? radioBar.getChildAt(1)
				: recordString.equals(TAG_GIRL) ? radioBar.getChildAt(2)
					: recordString.equals(TAG_CARTOON) ? radioBar.getChildAt(3) : radioBar.getChildAt(4);
	}

	@Override
	protected void onDestroy()
	{
		// Requests a collection before teardown; the runtime is free to ignore it.
		System.gc();
		super.onDestroy();
	}
}
