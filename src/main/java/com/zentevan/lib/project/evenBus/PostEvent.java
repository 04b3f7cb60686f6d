/*
 * Carries the outcome of a POST request as a mutable value tagged with its PostEnum kind. Result
 * holds the response text, and returnStr stays empty unless the three-argument constructor or
 * setReturnStr supplies it.
 */
package com.zentevan.lib.project.evenBus;

import com.zentevan.lib.project.Enum.PostEnum;

public class PostEvent {
	PostEnum Type;
	String Result;
	String returnStr = "";

	public PostEvent(PostEnum Type, String Result){
		this.Type = Type;
		this.Result = Result;
	}
	public PostEvent(PostEnum Type, String Result, String returnStr){
		this.Type = Type;
		this.Result = Result;
		this.returnStr = returnStr;
	}	
	public PostEnum getType() {
		return Type;
	}
	public void setType(PostEnum type) {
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
