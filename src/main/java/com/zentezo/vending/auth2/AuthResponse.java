/*
 * Holds the fields of a parsed authorization reply and derives purchase decisions from the
 * inherited return and check codes.
 */
package com.zentezo.vending.auth2;

import com.zentezo.vending.billing.NetworkResponse;
import com.zentezo.vending.util.PurchaseLogger;

public class AuthResponse extends NetworkResponse{

	private String payCode;
	private String channelId;
	private String programId;
	private String imsi;
	private String sidSignature;
	private String subsNumb;
	private String staticMark;
	private String dynamicQuestion;
	
	public void setDynamicQuestion(String dynamicQuestion) {
		this.dynamicQuestion = dynamicQuestion;
	}
	
	public String getDynamicQuestion() {
		// Each read of the dynamic question is logged.
		PurchaseLogger.log(1, "AuthResponse", "Dynamic Question->"+dynamicQuestion);
		return dynamicQuestion;
	}
	
	public Boolean isPayable(){
		// Only return code "6" makes the reply not payable; any other code, including "0", counts
		// as payable.
		if (getReturnCode().equals("6")){
			return false;
		} else {
			return true;
		}
	} 
	
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	
	public Boolean isOrderable(){	
		// Orderable only for return codes "2" and "6", so "6" is both orderable and not payable.
		if (getReturnCode().equals("2")||getReturnCode().equals("6")){
			return true;
		} else {
			return false;
		}
	}
	
	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}
	
	public Boolean isBillable(){
		// Only check code "0" disables billing; "1" and every other value, such as "2", return
		// true.
		if (getCheckCode().equals("0")) {
			return false;
		} else if(getCheckCode().equals("1")) {
			return true;
		} else {
			return true;
		}
	}
	
	public void setProgramId(String programId) {
		this.programId = programId;
	}
	
	public String getPayCode(){
		return payCode;
	} 
	
	public void setStaticMark(String staticMark){
		this.staticMark=staticMark;
	}
	public String getStaticMark(){
		return staticMark;
	}
	
	public void setSubsNumb(String subsNumb){
		this.subsNumb=subsNumb;
	}
	public String getSubsNumb(){
		return subsNumb;
	}
	public void setChannelId(String channelId){
		this.channelId=channelId;
	}
	public String getChannelId(){
		return channelId;
	}
	
	public void setSidSignature(String sidSignature) {
		this.sidSignature = sidSignature;
	}
}
