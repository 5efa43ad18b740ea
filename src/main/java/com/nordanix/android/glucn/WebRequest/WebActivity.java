/*
 * Lets the user enter an exchange code, checks it against a server and passes the returned goods
 * to the game. Confirm disables itself and runs checkCode on a worker thread. checkCode requests
 * the server URL with the code appended, through an HTTP proxy, and stores the first response line
 * in the static m_strServerText. Back on the UI thread, a CONNECT_OK result runs ParseCode, which
 * shows toasts and hands the goods list to m_goodsSender, and the activity closes either way.
 * Toasts appear on GoodsHelper's activity, so GoodsHelper.Init must have run first.
 */
package com.nordanix.android.glucn.WebRequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class WebActivity extends Activity{
	
	/**
	 * Set by GoodsHelper.Init or SetListener; ParseCode skips delivery while it is null.
	 */
	public static GameSenderInterface m_goodsSender = null;
		
	public static final String m_strURL = "http://203.0.113.10:8090/ActivityCode/EW2ActivityCode/com.nordanix.servlet.EW2_ActivityCode_Servlet?code=";	
	
	/**
	 * Results returned by checkCode: 0 means the request went through and the reply was read, and
	 * negative values mark the step that failed.
	 */
	public static final int CONNECT_OK							= 0;
	public static final int CONNECT_Error_UrlObject 			= (-1);
	public static final int CONNECT_Error_ConnectionObject 		= (-2);
	public static final int CONNECT_Error_ConnectTimeout		= (-3);
	public static final int CONNECT_Error_ConnectException		= (-4);
	public static final int CONNECT_Error_ConnectReadbuffer		= (-5);
	public static final int CONNECT_Error_NullCode				= (-6);
	public static final int CONNECT_Error_NullText				= (-7);
	public static final int CONNECT_Error_MalformedURLException	= (-8);
	
	
	EditText m_ctlEdit;
	
	/**
	 * Reset at the start of each checkCode and filled with the first response line for ParseCode
	 * to read.
	 */
	static public String m_strServerText = "";
	
	final public int SUCCESS = 0;
	final public int FAILD = 1;
	
	HttpURLConnection m_urlConnection = null;
	
	URL url = null;
	
	public static void SetListener(GameSenderInterface goodsSender) {
		m_goodsSender = goodsSender;
	}
	
	@Override 
    public void onCreate(Bundle savedInstanceState) { 
            super.onCreate(savedInstanceState);
            this.setTitle("请输入兑换码：");
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300,80,1);
			m_ctlEdit = new EditText(this);
			m_ctlEdit.setLayoutParams(params);
			// Panle for OK  Cancel
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(300,80,1);
			LinearLayout button_panle = new LinearLayout(this);
			button_panle.setLayoutParams(params1);
			button_panle.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(20,80,1);
			Button btnDlog_Confirm = new Button(WebActivity.this);  
			btnDlog_Confirm.setText("确定");
			btnDlog_Confirm.setLayoutParams(params2);
			Button btnDlog_Cancle = new Button(WebActivity.this);
			btnDlog_Cancle.setLayoutParams(params2);
			btnDlog_Cancle.setText("取消");

			layout.addView(m_ctlEdit);
			layout.addView(button_panle);
			button_panle.addView(btnDlog_Confirm);
			button_panle.addView(btnDlog_Cancle);
			setContentView(layout);
			btnDlog_Confirm.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					arg0.setEnabled(false);		// 응답이 올 때까지 한 번만.
					sendActiveCode();
				}
			});
			btnDlog_Cancle.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
    }
	
	// 에러 체크.
	private int checkCode(String code) {
		// Runs on the worker thread and blocks until the server answers or fails. An empty code
		// shows the NullCode toast and returns -6 without sending any request.
		m_strServerText = "";
		
		// host에 클래스를 지정한다.
		if (!code.equals("")&&code != null){
			try {
				// When set, the glucn.exchange.url system property replaces the built-in base; the
				// code is appended as typed, without URL encoding.
				url = new URL(System.getProperty("glucn.exchange.url", m_strURL)+code);
			} catch (MalformedURLException e1) {
				// 서버URL이 잘못 됐을 경우.
				e1.printStackTrace();
				ShowError(WebActivity.CONNECT_Error_MalformedURLException);
				return WebActivity.CONNECT_Error_MalformedURLException;
			}
			
			if (url == null) {
				return WebActivity.CONNECT_Error_UrlObject;
			}
			
			// The proxy host and port also come from system properties with built-in defaults; the
			// port text must parse as an int.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					System.getProperty("glucn.exchange.proxyHost", "203.0.113.20"),        // proxy IP address
					Integer.parseInt(System.getProperty("glucn.exchange.proxyPort", "3128"))));  // proxy port
			
			
			
			try {
				m_urlConnection = (HttpURLConnection) url.openConnection(proxy);
			} catch (IOException e1) {
				// 연결에 실패.
				e1.printStackTrace();
				ShowError(WebActivity.CONNECT_Error_ConnectionObject);
				return WebActivity.CONNECT_Error_ConnectionObject;
			}
			// Waits up to 60*1000 = 60000 ms for the connection to open.
			m_urlConnection.setConnectTimeout(60*1000);
			m_urlConnection.setDoOutput(true);
			m_urlConnection.setDoInput(true);
			m_urlConnection.setUseCaches(false);

			try {
				// Any status other than 200 disconnects and returns CONNECT_Error_ConnectTimeout.
				// An IOException here shows the same timeout text but returns
				// CONNECT_Error_ConnectException.
				m_urlConnection.connect();
				// Response Code가 200일 때 정상처리.
				if (m_urlConnection.getResponseCode()!=HttpURLConnection.HTTP_OK) {
					m_urlConnection.disconnect();
					ShowError(WebActivity.CONNECT_Error_ConnectTimeout);
					return WebActivity.CONNECT_Error_ConnectTimeout;
				}
			} catch (IOException e) {
				// 접속과정에서 에러발생.
				e.printStackTrace();
				m_urlConnection.disconnect();
				ShowError(WebActivity.CONNECT_Error_ConnectTimeout);
				return WebActivity.CONNECT_Error_ConnectException;
			}
			// 응답 읽기.
			try {
				InputStreamReader rd;
				rd = new InputStreamReader(m_urlConnection.getInputStream());
				BufferedReader m_bin = new BufferedReader(rd);
				// Only the first line of the body is read, for example "OK|x|101,102".
				String strCode = m_bin.readLine();
				if (strCode != null) {
					m_strServerText += strCode;
				}
				// An empty line shows the NullText toast, yet checkCode still returns CONNECT_OK;
				// ParseCode then returns false on the empty text.
				if (m_strServerText.equals("")) {
					ShowError(WebActivity.CONNECT_Error_NullText);
				}
				rd.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				m_urlConnection.disconnect();
				return WebActivity.CONNECT_Error_ConnectReadbuffer;
			}
			// 접속 종료.
			m_urlConnection.disconnect();
		} else {
			ShowError(WebActivity.CONNECT_Error_NullCode);
			return WebActivity.CONNECT_Error_NullCode;
		}
		
		return WebActivity.CONNECT_OK;
	}
	
	private void sendActiveCode(){
		// Read on the UI thread before the worker starts, because views belong to that thread.
		final String code = m_ctlEdit.getText().toString();
		// 네트워크는 UI 스레드 밖에서.
		new Thread(new Runnable() {
			public void run() {
				final int error = checkCode(code);
				runOnUiThread(new Runnable() {
					public void run() {
						// The activity finishes whatever the result; toasts posted earlier still
						// show on GoodsHelper's activity.
						if (error == CONNECT_OK) {
							ParseCode();
						}
						finish();
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * Splits the reply on '|': field 0 is the status, field 2 is the comma-separated goods, and
	 * field 1 is not read. For example, "OK|x|101,102" toasts the success text, passes
	 * ["101","102"] to sendGoods and returns true. "ACTIVATY|x|y" toasts the used-code text and
	 * then the failure text, and returns false. A status that matches no token shows no status
	 * toast and still goes on to the goods check.
	 */
	public boolean ParseCode() {
		String[] strToken = "OK|ACTIVATY|NULL".split("\\|");
		
		String Activate = "兑换码已被使用";
		String Null = "兑换码无效";
		
		String[] STRconst = {
				"兑换码成功", Activate, Null
		};
		
		boolean[] parseOK = {
				true,false,false
		};
		
		String OK = "兑换成功";
		String Falid = "兑换失败";
		
		String[] parse = {
				OK, Falid
		};
		
		boolean ok = false; 
		
		if (m_strServerText == null || m_strServerText.equals("")) {
			return false;
		}

		String[] strCode = m_strServerText.split("\\|");
		
		// split drops trailing empty strings, so a reply made only of bars, such as "||", yields
		// length 0.
		if (strCode.length < 1) {
			return false;
		}
		
		for (int i = 0; i < strToken.length; i++) {
			if (strToken[i].equals(strCode[0])) {
				Toast.makeText(GoodsHelper.m_instance.m_activity, STRconst[i], Toast.LENGTH_SHORT).show(); 
				if (!parseOK[i]) {
					Toast.makeText(GoodsHelper.m_instance.m_activity, parse[1], Toast.LENGTH_SHORT).show(); 
					return false;
				}
			}
		}
		
		// 응답에 아이템 정보가 없으면 실패 처리.
		if (strCode.length < 3) {
			Toast.makeText(GoodsHelper.m_instance.m_activity, parse[1], Toast.LENGTH_SHORT).show(); 
			return false;
		}
		
		// 구매한 아이템 정보를 split함.
		String[] strGoodsCode = strCode[2].split(",");
		// Zero length happens only when field 2 is all commas, such as ",,". The method also
		// returns false, with no toast, when m_goodsSender is null.
		if (strGoodsCode.length > 0) {
			// 이제 받은 정보를 게임에 넣어준다. 여기부터는 게임별로 다르게 처리될 것이다.
			if (m_goodsSender != null) {
				m_goodsSender.sendGoods(strGoodsCode);
				ok = true;
			}
		} else {
			Toast.makeText(GoodsHelper.m_instance.m_activity, parse[1], Toast.LENGTH_SHORT).show(); 
		}
		return ok;
	}
	
	// 에러 표시.
	public void ShowError(int iCode) {
		
		// Called from the worker thread, so the toast is posted with runOnUiThread. Codes without
		// a case, and the ConnectException and ReadBuffer cases, keep the default text.
		String strText = "未知";
		switch (iCode) {
			case CONNECT_OK: {
				strText = "成功";
				ParseCode();
				break;
			}
			case CONNECT_Error_ConnectException: {
				break;
			}
			case CONNECT_Error_ConnectReadbuffer: {
				break;
			}
			case CONNECT_Error_ConnectTimeout: {
				strText = "连接超时";
				break;
			}
			case CONNECT_Error_NullCode: {
				strText = "请填入兑换码";
				break;
			}
			case CONNECT_Error_NullText: {
				strText = "兑换码数据错误";
				break;
			}
			case CONNECT_Error_MalformedURLException: {
				strText = "服务器协议错误";
				break;
			}
		}
		final String strShow = strText;
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(GoodsHelper.m_instance.m_activity, strShow, Toast.LENGTH_SHORT).show(); 
			}
		});
	}
}
