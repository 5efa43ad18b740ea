/*
 * Sends log messages to Android's Log and to LogRecorder, filtered by a shared static level, and
 * also works as a reflection InvocationHandler. As a handler, it logs purchase-listener callbacks
 * before forwarding each one to a wrapped target. The level starts at INFO and can be replaced
 * from a config file on external storage by loadLogLevelConfig. appId, lastPayCode and
 * debugEnabled are static state shared across the process; of these, only debugEnabled has
 * accessors here.
 */
package com.zentezo.vending.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mm.vending.OnPurchaseListener;

/** 购买日志类. **/
public class PurchaseLogger implements InvocationHandler {
	
	/** 日志等级. **/
	public static final int DEBUG_LOG = 0;
	
	/** 日志等级. **/
	public static final int INFO_LOG = 1;
	
	/** 日志等级. **/
	public static final int ERROR_LOG = 2;
	
	/** 日志等级. **/
	public static int logLevel = INFO_LOG;
	
	/** 调试信息标记. **/
	private static boolean debugEnabled = true;
	
	/** 应用ID. **/
	public static String appId = "0";
	
	/** 最近一次调用的paycode. **/
	public static String lastPayCode = "0";
	
	/** 目标对象. **/
	private Object target; 
	
	/**
	 * 构造函数.
	 * @param obj 目标对象
	 */
	public PurchaseLogger(Object obj) {
		// Every proxied call is forwarded to this object, so it must implement the methods being
		// proxied.
		this.target = obj;
	}

	/**
	 * 记录日志.
	 * @param level 出力级别
	 * @param tag Header文字列
	 * @param msg 出力信息
	 */
	public static void log(int level, String tag, String msg) {
		
		// A message passes when its level is at least logLevel. With the default INFO (1), debug
		// messages (0) are dropped, while INFO and ERROR pass. INFO goes to Log.w, and any level
		// above 2 reaches the default branch and goes to Log.i.
		if (level >= logLevel) {
			switch (level) {
			case ERROR_LOG:
				Log.e(tag, msg);
				LogRecorder.record(tag, msg);
				break;
			case DEBUG_LOG:
				Log.d(tag, msg);
				LogRecorder.record(tag, msg);
				break;
			case INFO_LOG:
				Log.w(tag, msg);
				LogRecorder.record(tag, msg);
				break;
			default:
				Log.i(tag, msg);
				LogRecorder.record(tag, msg);
				break;
			}
		}
	}
	
	/**
	 * 记录日志.
	 * @param level 出力级别
	 * @param tag Header文字列
	 * @param msg 出力信息
	 * @param err 异常
	 */
	public static void logException(int level, String tag, String msg, Exception err) {
		if (level >= logLevel) {
			switch (level) {
			case ERROR_LOG:
				// Only the ERROR branch hands the exception to Log; LogRecorder always gets the
				// message alone, without the stack trace.
				Log.e(tag, msg, err);
				LogRecorder.record(tag, msg);
				break;
			case DEBUG_LOG:
				Log.d(tag, msg);
				LogRecorder.record(tag, msg);
				break;
			case INFO_LOG:
				Log.w(tag, msg);
				LogRecorder.record(tag, msg);
				break;
			default:
				Log.i(tag, msg);
				LogRecorder.record(tag, msg);
				break;
			}
		}
	}
	
	/**
	 * 调试信息标记setter.
	 * @param flag 调试标记
	 */
	public static void setDebugEnabled(boolean flag) {
		debugEnabled = flag;
	}
	
	/**
	 * 调试信息标记getter.
	 * @return 调试标记 
	 */
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}
	
	/**
	 * 加载log等级.
	 */
	public static void loadLogLevelConfig() {
		// 读取配置文件
		String path = Environment.getExternalStorageDirectory() + "/InAppBillingLibrary/IAPConfig";
		//先从SD卡检索该文件判断是否存在
		File f = new File(path);
		String strCfg = "";
		// A missing file leaves logLevel unchanged.
		if (f.exists()) {
			InputStream is;
			try {
				is = new FileInputStream(f);
				if (is != null) {
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String line = "";
					// Lines are joined without separators, then trimmed before parsing. For
					// example, "0" followed by a newline gives DEBUG, but a first line "1" and a
					// second line "2" become "12" and are ignored.
					while ((line = br.readLine()) != null) {
						strCfg += line;
					}
					is.close();
				}

			} catch (FileNotFoundException e) {
				// Any read failure returns early and keeps the current level.
				return;
			} catch (IOException e) {
				return;
			}
			// 设置日志等级
			int level;
			try {
				level = Integer.parseInt(strCfg.trim());
			} catch (NumberFormatException e) {
				return;
			}
			// Only 0, 1 and 2 change the level; any other number leaves it as it was.
			switch (level) {
			case DEBUG_LOG:
				PurchaseLogger.logLevel = PurchaseLogger.DEBUG_LOG;
				break;
			case INFO_LOG:
				PurchaseLogger.logLevel = PurchaseLogger.INFO_LOG;
				break;
			case ERROR_LOG:
				PurchaseLogger.logLevel = PurchaseLogger.ERROR_LOG;
				break;
			}
		}
	}
	
	
	/**
	 * 记录监听回调及状态码后转发给目标对象.
	 */
	@Override
	public Object invoke(Object o, Method method, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		String methodName = method.getName();
		// Callback names and status codes are logged at ERROR, the highest of the three levels, so
		// they pass whichever of those levels is set.
		PurchaseLogger.log(PurchaseLogger.ERROR_LOG, "PurchaseListener", methodName);
		
		// Each of these callbacks is expected to carry an OnPurchaseListener.StatusCode as its
		// first argument.
		if (methodName.compareTo("onQueryFinish") == 0) {
			PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
					"PurchaseListener",
					"query statuscode = " + ((OnPurchaseListener.StatusCode) args[0]).name());
		} else if (methodName.compareTo("onInitFinish") == 0) {
			PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
					"PurchaseListener",
					"Init statuscode = " + ((OnPurchaseListener.StatusCode) args[0]).name());
		} else if (methodName.compareTo("onUnsubscribeFinish") == 0) {
			PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
					"PurchaseListener",
					"Unsubscribe statuscode = " + ((OnPurchaseListener.StatusCode) args[0]).name());
		} else if (methodName.compareTo("onBillingFinish") == 0) {
			PurchaseLogger.log(PurchaseLogger.ERROR_LOG,
					"PurchaseListener",
					"Billing statuscode = " + ((OnPurchaseListener.StatusCode) args[0]).name());
		}
		// The target gets the same arguments, and any exception it throws arrives wrapped in an
		// InvocationTargetException.
		return method.invoke(this.target, args);
	}

}
