/*
 * Declares native methods for sending device data, requesting, storing, checking and destroying
 * certificates, SID generation and signing, symmetric and asymmetric crypto, verification and MD5
 * digests. All of the work happens in the JNI library loaded by the static block, and the Java
 * side only declares signatures. Every method declares ClientSDKException, and nothing on the Java
 * side enforces a call order.
 */
package com.renlelio.wlan;

public final class ClientSDK {
	static {  
		// Runs once, when the class is initialized, so that the native methods can be bound. If
		// the library cannot be found, UnsatisfiedLinkError is thrown before any method is usable.
		System.loadLibrary("mmsdkjni");  
	}  

	// 发送客户端基本信息
	public native int transmitInfoNative(DeviceInfo info) throws ClientSDKException;
	
	// 申请签名证书
	public native int genPKIKeyNative() throws ClientSDKException;
	
	// 申请临时密钥
	public native String genTempPKIKeyNative() throws ClientSDKException;
	
	// 查询证书状态
	public native int getCertStateNative() throws ClientSDKException;
	
	// 保存安全证书
	public native int saveSecCertNative(String sn,String secCert) throws ClientSDKException;
	
	// 校验证书
	public native int checkSecCertNative() throws ClientSDKException;
	
	// 生成SID
	public native String genSIDNative() throws ClientSDKException;

	// SID签名
	public native String SIDSignNative(String pwd, String encAlgrithm,String pulPrivate) throws ClientSDKException;	
	
	// 对称解密
	public native String SymmetricDecryption(String strUniqueID, int nSymmetricAlgrithm,String strLinkIndex) throws ClientSDKException;	
	
	// 获取公钥
	public native String getPubKey() throws ClientSDKException;	

	// 获取安全证书信息
	public native String getSecCertNative() throws ClientSDKException;	
	
	// 非对称加密
	public native String AsymmetricEncryption(String strData) throws ClientSDKException;	
	
	// 非对称解密
	public native String AsymmetricDecryption(String strData,String strLinkIndex) throws ClientSDKException;	
	
	// 销毁证书
	public native int DestorySecCert(String strSN) throws ClientSDKException;	
	
	// 更新随机种子
	public native int UpdateRandNum(String strData) throws ClientSDKException;	

	// 验证
	public native boolean VerifyWithCert(String prebuff,String signbuff,String strSN,int captchaType) throws ClientSDKException;	

	// 取MD5摘要
	public native String getMD5DigestNative(String strData) throws ClientSDKException;	

}
