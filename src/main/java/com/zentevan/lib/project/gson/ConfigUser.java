/*
 * Per-user record stored as JSON through Gson. It holds list dates and numbers, plus three daily
 * purchase tallies for 2, 3 and 4 digits that BuyBallD reads and updates. The tally getters return
 * a stored value only on the day it was written and an empty string on any other day.
 */
package com.zentevan.lib.project.gson;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigUser {
	
	private String User = "";
	private	String LotteryListDate = ""; // リストの日付
	private	int LotteryListNo = 0; // リストの No
	private	String BuyListDate = ""; // 買ったの日付
	private	int BuyListNo = 0; // 買ったの No
	/**
	 * One date is shared by all three ball stores. Setting any one of them restamps it, and first
	 * empties the other two when they are from an earlier day.
	 */
	private	String BuyBallDate = ""; // 買った数字の日付
	private	String BuyBall2D = "";
	private	String BuyBall3D = "";
	private	String BuyBall4D = "";
	
	/**
	 * Writes the raw fields, so tallies from an earlier day stay in the JSON and only the getters
	 * hide them.
	 */
	public String toJsonString(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		
		return json;
	}
	public static ConfigUser toClass(String s){
		Gson gson = new Gson();
		ConfigUser item = gson.fromJson(s, ConfigUser.class);
		return item;
	}
	public String getUser() {
		return User;
	}
	public void setUser(String user) {
		this.User = user;
	}
	public String getLotteryListDate() {
		return LotteryListDate;
	}
	public void setLotteryListDate(String lotteryListDate) {
		LotteryListDate = lotteryListDate;
	}
	public int getLotteryListNo() {
		return LotteryListNo;
	}
	public void setLotteryListNo(int lotteryListNo) {
		LotteryListNo = lotteryListNo;
	}
	public String getBuyListDate() {
		return BuyListDate;
	}
	public void setBuyListDate(String buyListDate) {
		BuyListDate.equals(buyListDate);
		BuyListDate = buyListDate;
	}
	public int getBuyListNo() {
		return BuyListNo;
	}
	public void setBuyListNo(int buyListNo) {
		BuyListNo = buyListNo;
	}
	public String getBuyBall2D() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Dates are compared as yyyy-MM-dd strings in the device's default time zone, so a tally
		// disappears at local midnight.
		if(BuyBallDate.equals(sDateFormat.format(new Date()))) return BuyBall2D;
		else return "";
	}
	public void setBuyBall2D(String buyBall2D) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// These reads must run before the date is restamped, because the getters return an empty
		// string for stale data, and after the restamp stale values would pass as today's.
		// Example: date is yesterday and 3D holds a tally; setBuyBall2D(x) empties 3D and 4D,
		// stamps today and stores x.
		BuyBall3D = getBuyBall3D();
		BuyBall4D = getBuyBall4D();
		BuyBallDate = sDateFormat.format(new Date());
		this.BuyBall2D = buyBall2D;
	}
	public String getBuyBall3D() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(BuyBallDate.equals(sDateFormat.format(new Date()))) return BuyBall3D;
		else return "";
	}
	public void setBuyBall3D(String buyBall3D) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		BuyBall2D = getBuyBall2D();
		BuyBall4D = getBuyBall4D();
		BuyBallDate = sDateFormat.format(new Date());
		this.BuyBall3D = buyBall3D;
	}
	public String getBuyBall4D() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if(BuyBallDate.equals(sDateFormat.format(new Date()))) return BuyBall4D;
		else return "";
	}
	public void setBuyBall4D(String buyBall4D) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		BuyBall2D = getBuyBall2D();
		BuyBall3D = getBuyBall3D();
		BuyBallDate = sDateFormat.format(new Date());
		
		this.BuyBall4D = buyBall4D;
	}
	
}
