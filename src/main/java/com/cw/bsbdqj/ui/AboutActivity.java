/*
 * Shows a static about screen: a title bar whose back button closes the activity, fixed contact
 * text with the unused rows hidden, and day or night colors taken from the shared application
 * mode.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;

/**
 *
 * 关于我们界面
 *
 */
public class AboutActivity extends Activity
{


	private ImageButton backButton;

	private TextView titleText;

	private TextView urlText;

	private TextView nameText;

	private TextView phoneText;

	private TextView emailText;

	private TextView addressText;

	private LinearLayout backgroundLayout ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or each lookup returns null.
		setContentView(R.layout.activity_about);

		backgroundLayout = (LinearLayout)findViewById(R.id.about_background);

		urlText = (TextView) findViewById(R.id.texturl);

		nameText = (TextView) findViewById(R.id.textname);

		phoneText = (TextView) findViewById(R.id.textphone);

		emailText = (TextView) findViewById(R.id.textemail);

		addressText = (TextView) findViewById(R.id.textaddress);

		backButton = (ImageButton)findViewById(R.id.title_left_iv);

		titleText=(TextView)findViewById(R.id.title_content_tv);

		titleText.setVisibility(View.VISIBLE);

		backButton.setVisibility(View.VISIBLE);

		titleText.setText("关于");

		// Tapping the phone row hands a tel: URI to ACTION_VIEW; the row is hidden further down,
		// so this fires only if it is made visible again.
		phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:000-0000 0000");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		urlText.setVisibility(View.GONE);

		nameText.setText("Example Studio");

		phoneText.setVisibility(View.GONE);

		// Html.fromHtml turns the bold label and anchor into styled spans in the email view.
		emailText.setText(Html.fromHtml("<b>联系QQ:</b> <a>123456789</a>"));;

		addressText.setVisibility(View.GONE);
		
		addressText.setText("\t\t\t\t\t\tHeadquarters\n\n 1 Example Road ");

		urlText.setMovementMethod(LinkMovementMethod.getInstance());

		// Theming runs last because it uses the back button, title and background views found
		// above.
		applyTheme();
	}

	/**
	 * Uses night assets only when the shared flag equals 8737 and day assets for any other value,
	 * so the colors follow the global mode as it was when this ran.
	 */
	public void applyTheme()
	{
		// 8737 表示夜间模式
		if(BSBDQJApplication.nightMode == 8737)
		{
			backButton.setImageResource(R.drawable.back_night_btn);
			titleText.setTextColor(Color.parseColor("#666666"));
			backgroundLayout.setBackgroundColor(Color.parseColor("#000000"));
		}else
		{
			backButton.setImageResource(R.drawable.back_btn);
			titleText.setTextColor(Color.parseColor("#ffffff"));
			backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

}
