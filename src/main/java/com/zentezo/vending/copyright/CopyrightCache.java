package com.zentezo.vending.copyright;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mm.vending.OnPurchaseListener;

import com.zentezo.vending.billing.NetworkRequest;
import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.billing.NetworkTask;
import com.zentezo.vending.database.DatabaseManager;

/**
 * 版权缓存Manager，实现版权受权本地数据的读取
 *
 */
public class CopyrightCache extends DatabaseManager implements NetworkTask {
	private final String cacheName = "CopyrightCache";
	/**
	 * Stays null until a lookup misses; a successful lookup leaves it unchanged.
	 */
	private OnPurchaseListener.StatusCode statusCode;
	private Context context2;
	public CopyrightCache(Context context) {
		super(context);
		this.context2 = context;
	}

	@Override
	public Boolean process(NetworkRequest request, String response) {
		return false;
	}

	@Override
	public OnPurchaseListener.StatusCode getStatus() {
		return this.statusCode;
	}

	/**
	 * 保存copyright的方法
	 * @param appid
	 * @param copyright
	 * @param imsi
	 */
	public void saveCopyright(String appid, String copyright, String imsi) {
		ContentValues cv = new ContentValues();
		cv.put("imsi", imsi);
		cv.put("appid", appid);
		cv.put("content", copyright);
		//删除
		open();
		// Deleting first means a pair saved twice ends up as one row holding the newer text.
		database.delete("copyright", "appID = ? and imsi = ?", new String[]{appid, imsi});
		//重新插入
		database.insert("copyright", null, cv);
		//关闭数据库
		close();
	}

	@Override
	public String sendRequest(NetworkRequest request) {
		Cursor cursor = null;
		String result = null;
		open();
		cursor = database.query("copyright", new String[]{"content"}, "appid=? and imsi=?", 
				new String[]{request.getChannelId(), request.getImsiHash()}, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			cursor.close();
			close();
			statusCode = OnPurchaseListener.StatusCode.COPYRIGHT_NOT_FOUND;
		} else {
			result = cursor.getString(cursor.getColumnIndex("content"));
			cursor.close();
			close();
		}
		return result;
	}

	@Override
	public NetworkResponse getResponse() {
		return null;
	}

}
