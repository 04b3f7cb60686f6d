/*
 * Holds app settings: the last location and when it was taken, notification switches, list dates
 * and numbers, and numeric defaults. isGetGps uses the stored position and time to decide whether
 * a new fix is needed. The two order-date getters fall back to today's date when no value has been
 * set.
 */
package com.zentevan.lib.project.gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 設定値を保存
 *
 */
public class ConfigG {
	
	/**
	 * In milliseconds, compared with System.currentTimeMillis() in isGetGps; with 0 the fix always
	 * counts as stale.
	 */
	private long GpsTime = 0;
	private boolean isGcmSound = true;
	private boolean isGcmShowMsg = true;
	
	/**
	 * The -1 defaults mean no position yet; isGetGps asks for a fix while either value is
	 * negative.
	 */
	private	double longitude = -1; // 経度
	private	double latitude = -1; // 緯度
	
	private	String BuyListDate = ""; // 買ったの日付
	private String OrderDate = "";
	private String OrderDateMemBac = "";
	private	int BuyListNo = 0; // 買ったの No
	
	private	String LotteryListDate = ""; // リストの日付
	private	int LotteryListNo = 0; // リストの No
	
	private int PJ2 = 70;
	private int PJ3 = 600;
	private int PJ4 = 5000;
	
	private int DC2 = 100;
	private int DC3 = 100;
	private int DC4 = 100;
	
	private int PT1 = 620;
	private int BT1 = 80;
	private int PT2 = 520;
	private int BT2 = 80;
	
	//Gps初期化してから５分たったら、ロケーションを取得する
	public boolean isGetGps()
	{
		// True when either coordinate is negative or more than 300000 ms have passed since
		// GpsTime. Example: GpsTime 1000000 and now 1400000 gives 1300000 < 1400000, so true.
		if( (longitude<0)||(latitude<0)||(GpsTime+5*60*1000<System.currentTimeMillis()) ){
			return true;
		}
		return false;
	}
	
	public long getGpsTime() {
		return GpsTime;
	}
	public void setGpsTime(long gpsTime) {
		GpsTime = gpsTime;
	}
	public boolean isGcmSound() {
		return isGcmSound;
	}
	public void setGcmSound(boolean isGcmSound) {
		this.isGcmSound = isGcmSound;
	}
	public boolean isGcmShowMsg() {
		return isGcmShowMsg;
	}
	public void setGcmShowMsg(boolean isGcmShowMsg) {
		this.isGcmShowMsg = isGcmShowMsg;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public String getBuyListDate() {
		return BuyListDate;
	}
	public void setBuyListDate(String buyListDate) {
		BuyListDate = buyListDate;
	}
	public int getBuyListNo() {
		return BuyListNo;
	}
	public void setBuyListNo(int buyListNo) {
		BuyListNo = buyListNo;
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
	public int getPJ2() {
		return PJ2;
	}
	public void setPJ2(int pJ2) {
		PJ2 = pJ2;
	}
	public int getPJ3() {
		return PJ3;
	}
	public void setPJ3(int pJ3) {
		PJ3 = pJ3;
	}
	public int getPJ4() {
		return PJ4;
	}
	public void setPJ4(int pJ4) {
		PJ4 = pJ4;
	}
	public int getDC2() {
		return DC2;
	}
	public void setDC2(int dC2) {
		DC2 = dC2;
	}
	public int getDC3() {
		return DC3;
	}
	public void setDC3(int dC3) {
		DC3 = dC3;
	}
	public int getDC4() {
		return DC4;
	}
	public void setDC4(int dC4) {
		DC4 = dC4;
	}
	public int getPT1() {
		return PT1;
	}
	public void setPT1(int pT1) {
		PT1 = pT1;
	}
	public int getBT1() {
		return BT1;
	}
	public void setBT1(int bT1) {
		BT1 = bT1;
	}
	public int getPT2() {
		return PT2;
	}
	public void setPT2(int pT2) {
		PT2 = pT2;
	}
	public int getBT2() {
		return BT2;
	}
	public void setBT2(int bT2) {
		BT2 = bT2;
	}
	public String getOrderDate() {
		
		// The fallback is not saved: each call formats the current date as yyyy-MM-dd, so the
		// result changes at midnight.
		if(OrderDate.equals("")){
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date current = new Date();
		  
			// 現在の時間
			return sdFormat.format(current);
		}else{
			return OrderDate;
		}
	}
	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}
	
	public String getOrderDateMemBac() {
		
		// Same fallback as getOrderDate, kept in a separate field.
		if(OrderDateMemBac.equals("")){
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date current = new Date();
		  
			// 現在の時間
			return sdFormat.format(current);
		}else{
			return OrderDateMemBac;
		}
	}
	public void setOrderDateMemBac(String orderDateMemBac) {
		OrderDateMemBac = orderDateMemBac;
	}
	
	
}
