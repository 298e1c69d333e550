/*
 * Builds a vertical block of three rows in code: a name line, a version row with an old and a new
 * version on either side of the ewan_to_version_img image, and a size row with old and new size
 * text. Only the two row labels get text here, and callers fill the other views through the
 * getters after construction. GameItemLayout places one of these in the middle area of each game
 * row.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.ResourceUtil;

public class GameInfoView extends LinearLayout {
	private TextView nameView;
	private TextView oldVersionTv;
	private TextView newVersionTv;
	private TextView oldSizeTv;
	private TextView newSizeTv;
	private LinearLayout line;

	public TextView getNameTv() {
		return nameView;
	}

	public TextView getOldVersionTv() {
		return oldVersionTv;
	}

	public TextView getNewVersionTv() {
		return newVersionTv;
	}

	public TextView getOldsizeTv() {
		return oldSizeTv;
	}

	public LinearLayout getLine() {
		return line;
	}

	public TextView getNewsizeTv() {
		return newSizeTv;
	}

	public GameInfoView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// This one wrap_content LayoutParams instance is shared by this view and every child
		// below, so changing it later would resize all of them at once.
		LinearLayout.LayoutParams thisParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(thisParams);

		nameView = new TextView(context);
		addView(nameView);
		// nameView is added before its params are set, so addView gives it default params that
		// this call then replaces.
		nameView.setLayoutParams(thisParams);
		nameView.setTextSize(15);
		nameView.setTextColor(Color.BLACK);

		LinearLayout verLayout = new LinearLayout(context);
		// Centers the version texts vertically against the image, whose height can differ from the
		// text height.
		verLayout.setGravity(Gravity.CENTER_VERTICAL);
		verLayout.setOrientation(LinearLayout.HORIZONTAL);
		verLayout.setLayoutParams(thisParams);
		addView(verLayout);

		TextView verTip = new TextView(context);
		verTip.setLayoutParams(thisParams);
		verTip.setText("版本:");
		verTip.setTextSize(13);
		verLayout.addView(verTip);

		oldVersionTv = new TextView(context);
		oldVersionTv.setLayoutParams(thisParams);
		oldVersionTv.setTextSize(13);
		verLayout.addView(oldVersionTv);

		ImageView toVerImage = new ImageView(context);
		toVerImage.setLayoutParams(thisParams);
		toVerImage.setImageBitmap(ResourceUtil.getBitmap(context, "ewangamecentersdk/ewan_to_version_img.png"));
		verLayout.addView(toVerImage);

		newVersionTv = new TextView(context);
		newVersionTv.setLayoutParams(thisParams);
		newVersionTv.setTextSize(13);
		verLayout.addView(newVersionTv);

		LinearLayout sizeLayout = new LinearLayout(context);
		sizeLayout.setOrientation(LinearLayout.HORIZONTAL);
		sizeLayout.setLayoutParams(thisParams);
		addView(sizeLayout);

		TextView sizeTip = new TextView(context);
		sizeTip.setText("大小:");
		sizeTip.setLayoutParams(thisParams);
		sizeTip.setTextSize(13);
		sizeLayout.addView(sizeTip);

		// The two size values keep the default text size, unlike the 13sp label and version texts.
		oldSizeTv = new TextView(context);
		oldSizeTv.setLayoutParams(thisParams);
		sizeLayout.addView(oldSizeTv);

		newSizeTv = new TextView(context);
		newSizeTv.setLayoutParams(thisParams);
		sizeLayout.addView(newSizeTv);
	}
}
