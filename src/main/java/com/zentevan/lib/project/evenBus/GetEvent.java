/*
 * Carries the outcome of a GET request as a mutable value tagged with its GetEnum kind. Result
 * holds the response text, and returnStr is an extra string that stays empty when the two-argument
 * constructor is used.
 */
package com.zentevan.lib.project.evenBus;

import com.zentevan.lib.project.Enum.GetEnum;

public class GetEvent {
	GetEnum Type;
	String Result;
	String returnStr = "";

	public GetEvent(GetEnum Type,String Result){
		this.Type = Type;
		this.Result = Result;
	}
	public GetEvent(GetEnum Type,String Result,  String returnStr){
		this.Type = Type;
		this.Result = Result;
		this.returnStr = returnStr;
	}	
	public GetEnum getType() {
		return Type;
	}
	public void setType(GetEnum type) {
		Type = type;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}

	public String getReturnStr() {
		return returnStr;
	}

	public void setReturnStr(String returnStr) {
		this.returnStr = returnStr;
	}
}
