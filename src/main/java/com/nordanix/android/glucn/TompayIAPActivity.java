/*
 * Shows a confirm dialog built in code and reports the user's choice to a TompayListener.
 * showMyDialog stores the text, the button labels and the listener in static fields and then
 * starts the activity, and onCreate reads those fields. That call must therefore come first, and a
 * later call replaces what the next dialog shows. Button clicks and the back key post codes to
 * m_handler, which calls the matching listener method and then finishes the activity.
 */
package com.nordanix.android.glucn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TompayIAPActivity extends Activity{
	
	/**
	 * These fields are static so that the values set in showMyDialog survive until onCreate,
	 * because the Intent carries no extras.
	 */
	private static String m_strText = "";
	private static String m_strOk = "";
	private static String m_strCancel = "";
	private static TompayListener m_Listener;
	
	final private int INT_CLOSE = 1;
	final private int INT_OK = 0;
	final private int INT_FAIL = 2;
	
	private TextView 	m_mainText;
	private Button 		m_ok;
	private Button 		m_cancel;
	
	/**
	 * Routes each posted code to its handler. The handler is created on the activity's thread, so
	 * listener calls and finish run on that thread.
	 */
	private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        	switch (msg.what) {
        		case INT_CLOSE: {
        			handleCancel();
        			break;
        		}
        		case INT_OK: {
        			handleOk();
        			break;
        		}
        		case INT_FAIL: {
        			handleFail();
        			break;
        		}
        	}
         }
	};
	
	public static void showMyDialog(Activity activity, String strText, String strOk, String strCancel, TompayListener listener) {
		m_strText = strText;
		m_strOk = strOk;
		m_strCancel = strCancel;
		m_Listener = listener;
		Intent intent = new Intent(); 
		intent.setClass(activity, TompayIAPActivity.class);     
		activity.startActivity(intent); 
	}
	
	/**
	 * m_Listener must be non-null, so showMyDialog needs a real listener. The listener is told
	 * before the activity closes.
	 */
	private void handleCancel() {
		m_Listener.handleCancel();
		finish();
	}
	
	private void handleOk() {
		m_Listener.handleOk();
		finish();
	}
	
	private void handleFail() {
		m_Listener.handleFail();
		finish();
	}
	
	// 뒤로 가기는 취소와 같다.
	@Override
	public void onBackPressed() {
		m_handler.sendEmptyMessage(INT_CLOSE);
	}
	
	  @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 메인 레이아웃, 세로정렬.
		LinearLayout mainLayout = new LinearLayout(this);
		setContentView(mainLayout);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		// 메인레이아웃 화면정렬.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mainLayout.setLayoutParams(layoutParams);
		//제일 바깥부분 둘레 padding.
		mainLayout.setPadding(10, 10, 10, 10);
		// 메인 레이아웃 배경색 지정.
		mainLayout.setBackgroundColor(Color.argb(100, 80, 80, 80));

		// 텍스트 레이아웃.
		LinearLayout textLayout = new LinearLayout(this);
	    FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textLayout.setLayoutParams(textLayoutParams);
		textLayout.setBackgroundColor(Color.argb(255, 36, 36, 36));
		textLayout.setPadding(15, 15, 15, 15);
		// 텍스트 구성.
		m_mainText = new TextView(this);
	    ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m_mainText.setLayoutParams(textParams);
		m_mainText.setText(m_strText);
		m_mainText.setTextColor(Color.argb(255,255,255,255));
		textLayout.addView(m_mainText);
		// 텍스트 레이아웃을 메인 레이아웃에 넣는다.
		mainLayout.addView(textLayout);
		
		
		// 버튼 레이아웃.
		LinearLayout buttonLayout = new LinearLayout(this);
		// Reuses the text panel's params, so the button row also fills the width and wraps its
		// height.
		buttonLayout.setLayoutParams(textLayoutParams);
		buttonLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 버튼 구성.
	    LinearLayout.LayoutParams oKParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
	    LinearLayout.LayoutParams canCelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
	    m_ok = new Button(this);
		m_ok.setLayoutParams(oKParams);
		m_ok.setText(m_strOk);
		m_ok.setTextColor(Color.argb(255,0,0,0));
		m_ok.setBackgroundColor(Color.argb(255, 255, 255, 255));
		buttonLayout.addView(m_ok);
		
		canCelParams.leftMargin = 50;
		canCelParams.rightMargin = 0;
		m_cancel = new Button(this);
		m_cancel.setLayoutParams(canCelParams);
		m_cancel.setText(m_strCancel);
		m_cancel.setTextColor(Color.argb(255,0,0,0));
		m_cancel.setBackgroundColor(Color.argb(255, 255, 255, 255));
		buttonLayout.addView(m_cancel);
		
		// 버튼 레이아웃을 메인 레이아웃에 넣는다.
		mainLayout.addView(buttonLayout);
		
		// 이벤트 처리.
		m_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Posting the code instead of calling the handler directly lets the click return
				// before the listener runs and the activity finishes.
				m_handler.sendEmptyMessage(INT_OK);
			}
        });
		// Greys the button while it is pressed and restores white on release; returning false lets
		// the click listener still receive the event.
		m_ok.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v,MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.argb(255,120,120,120));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.argb(255,255,255,255));
				}
				return false;
			}
        });
		// Cancel posts the same code as the back key.
		m_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_handler.sendEmptyMessage(INT_CLOSE);
			}
        });
		m_cancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v,MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.argb(255,120,120,120));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.argb(255,255,255,255));
				}
				return false;
			}
        });
	  }
	
	
	
}
