/*
 * Lets the user type feedback and send it through ApiClient.submitFeedback, with a live hint of
 * remaining characters and day or night colors chosen from BSBDQJApplication.nightMode. Clicks on
 * the submit button, the back button and the root layout all arrive at onClick. Submit trims the
 * text and rejects empty input; submitOpinion then shows a progress dialog, checks the length, and
 * either sends the text or reports a problem. Every user message, whether a length error or a
 * server result, is posted to handler as a what=10 Message and shown there as a Toast.
 */
package com.cw.bsbdqj.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.app.model.BaseResponse;
import com.cw.app.util.ErrorCodes;
import com.cw.bsbdqj.network.ApiClient;
import com.cw.bsbdqj.network.ResultCallback;
import com.cw.resources.BSBDQJApplication;
import com.cw.resources.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈 联系我们
 * 
 * @ClassName: OpinionFeedbackActivity.java
 */
public class OpinionFeedbackActivity extends Activity implements
		View.OnClickListener
{
	private ImageButton submitButton;

	private ImageButton backButton;

	private EditText opinionInput;

	private LinearLayout rootLayout;

	private TextView titleView;

	private TextView tipsView;

	private ProgressDialog progressDialog;

	/**
	 * Used only by updateTipsCount to work out the remaining count shown in the hint.
	 */
	private final int maxLength = 100;

	/**
	 * Set when the object is constructed, so it holds this activity; it is the Context for the
	 * progress dialog.
	 */
	private Context context = OpinionFeedbackActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.opinion_feedback);
		initViews();
		applyTheme();
	}

	public void applyTheme()
	{
		// The value 8737 selects the dark title color, night button images and a black background;
		// any other value selects the light set.
		if (BSBDQJApplication.nightMode == 8737)
		{
			titleView.setTextColor(Color.parseColor("#666666"));
			backButton.setImageResource(R.drawable.back_night_btn);
			submitButton.setImageResource(R.drawable.send_night_btn);
			rootLayout.setBackgroundColor(Color.parseColor("#000000"));
		}
		else
		{
			titleView.setTextColor(Color.parseColor("#ffffff"));
			backButton.setImageResource(R.drawable.back_btn);
			submitButton.setImageResource(R.drawable.send_btn);
			rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	private void initViews()
	{
		submitButton = (ImageButton) findViewById(R.id.submit);
		opinionInput = (EditText) findViewById(R.id.opinion);
		tipsView = (TextView) findViewById(R.id.input_tips_tv);
		titleView = (TextView) findViewById(R.id.head_title_tv);
		backButton = (ImageButton) findViewById(R.id.Btn_Back);
		rootLayout = (LinearLayout) findViewById(R.id.ScreenID);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
		// Called once before any typing, so the hint shows the full count from the start.
		updateTipsCount();
		opinionInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				updateTipsCount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Tapping the background clears focus from the input and hides the keyboard.
		case R.id.ScreenID:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏输入法
			opinionInput.clearFocus();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.Btn_Back:
			finish();
			break;
		case R.id.submit:
			// The trimmed copy serves only the empty check; submitOpinion reads the text again
			// without trimming.
			String opinion = opinionInput.getText().toString().trim();

			InputMethodManager imms = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// 隐藏键盘
			imms.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			if (opinion.length() > 0)
			{
				submitOpinion(opinion);
			}
			else
			{
				Toast.makeText(OpinionFeedbackActivity.this,
						"请输入反馈意见！", Toast.LENGTH_SHORT).show();

			}
			break;
		}
	}

	/**
	 * All Toasts pass through this Handler. Only what=10 is handled, and msg.obj must carry the
	 * text.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch (what)
			{
			case 10:
				Toast.makeText(OpinionFeedbackActivity.this, ""
						+ (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void submitOpinion(String opinion)
	{
		// The dialog is shown first and dismissed on every exit path below: at once after either
		// length failure, and otherwise in the callback on success or error.
		progressDialog = ProgressDialog.show(context, "请稍候...",
				"正在提交您的请求.");

		String textLength = opinionInput.getText().toString();
		// The untrimmed text is counted, so "a " (length 2) passes this check.
		if (textLength.length() < 2)
		{
			Message message = handler.obtainMessage(10);
			message.obj = "您输入的字符小于2";
			handler.sendMessage(message);
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		else if (textLength.length() >= 500)
		{
			Message message = handler.obtainMessage(10);
			message.obj = "您输入的字符大于500";
			handler.sendMessage(message);
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
		else
		{

			// Sends the untrimmed text, with a fixed contact string as the second argument.
			ApiClient.submitFeedback(this, textLength,
					"user@mail.example", new ResultCallback()
					{
						@Override
						public void onSuccess(BaseResponse response)
						{
							// The thanks message is posted only if the dialog is still showing
							// when the reply arrives.
							if (progressDialog != null && progressDialog.isShowing())
							{
								progressDialog.dismiss();
								Message message = handler.obtainMessage(10);
								message.obj = "提交成功,谢谢您宝贵的意见.";
								message.what = 10;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onError(int errorCode, String msg)
						{
							// ErrorCodes turns the error code into display text; the msg argument
							// from the server is not shown.
							Message message = handler.obtainMessage();
							message.what = 10;
							message.obj = ErrorCodes.getErrorMessage(errorCode);
							handler.sendMessage(message);
							if (progressDialog != null && progressDialog.isShowing())
							{
								progressDialog.dismiss();
							}
						}
					});
		}
	}

	private void updateTipsCount()
	{
		// Remaining count is 100 minus the current length; with 30 characters typed, the hint
		// reads 70.
		String tipsStr = "还可以输入 " + (maxLength - opinionInput.length())
				+ " 字";
		tipsView.setText(tipsStr);
	}

	/**
	 * Waits one second on a Timer thread, then toggles the soft keyboard.
	 */
	private void showKeyboardDelayed()
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);
	}
}
