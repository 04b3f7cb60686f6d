/*
 * A mutable record of one user's registration, login and account settings, in which every string
 * field starts as "" and never as null. isReg and isLogin work out the user's status from which
 * identity fields are filled. isReg needs both user_id and user_name, and isLogin also needs
 * api_key. The t1/t2 getters and their _defult versions never return blank text: when the stored
 * value is empty or only whitespace, they return the JSON of a freshly built D234 instead.
 */
package com.zentevan.lib.project.gson;

public class Reg {
	/**
	 * The string fields start as "" because isReg and isLogin call equals on them directly, so a
	 * setter given null would make those checks throw.
	 */
	private String user_id = "";
	private String user_name = "";
	private String user_key = "";
	private String api_key = "";
	
	private String register_date = "";
	private String register_longitude = "";
	private String register_latitude = "";
	
	private String login_date = "";
	private String login_longitude = "";
	private String login_latitude = "";

	private String android_id = "";
	
	private String d2 = "";
	private String d3 = "";
	private String d4 = "";
	
	private String t1 = "";
	private String t2 = "";
	
	private String d2_defult = "";
	private String d3_defult = "";
	private String d4_defult = "";
	
	private String t1_defult = "";
	private String t2_defult = "";
	
	private String register_area = "";
	
	/**
	 * A new record starts at level 3 with max_debit 0.
	 */
	private int level = 3;
	
	private long max_debit = 0;
	
	/**
	 * A new record starts active and not frozen.
	 */
	private boolean isActi = true;
	private boolean isFreeze = false;
	
	private String parent_id = "";
	private String parent_style = "";
	
	/**
	 * Both user_id and user_name must be non-empty; an id of "7" with a name of "" still counts as
	 * unregistered.
	 */
	public boolean isReg() {
		if(user_id.equals("") || user_name.equals("")) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * Logged in means registered plus a non-empty api_key: user_id "7", user_name "a" and api_key
	 * "" give isReg true but isLogin false.
	 */
	public boolean isLogin() {
		if (isReg() && !api_key.equals("")) {
			return true;
		}else {
			return false;
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_key() {
		return user_key;
	}

	public void setUser_key(String user_key) {
		this.user_key = user_key;
	}

	public String getApi_key() {
		return api_key;
	}

	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}

	public String getRegister_date() {
		return register_date;
	}

	public void setRegister_date(String register_date) {
		this.register_date = register_date;
	}

	public String getRegister_longitude() {
		return register_longitude;
	}

	public void setRegister_longitude(String register_longitude) {
		this.register_longitude = register_longitude;
	}

	public String getRegister_latitude() {
		return register_latitude;
	}

	public void setRegister_latitude(String register_latitude) {
		this.register_latitude = register_latitude;
	}

	public String getAndroid_id() {
		return android_id;
	}

	public void setAndroid_id(String android_id) {
		this.android_id = android_id;
	}

	public String getRegister_area() {
		return register_area;
	}

	public void setRegister_area(String register_area) {
		this.register_area = register_area;
	}

	public String getLogin_date() {
		return login_date;
	}

	public void setLogin_date(String login_date) {
		this.login_date = login_date;
	}

	public String getLogin_longitude() {
		return login_longitude;
	}

	public void setLogin_longitude(String login_longitude) {
		this.login_longitude = login_longitude;
	}

	public String getLogin_latitude() {
		return login_latitude;
	}

	public void setLogin_latitude(String login_latitude) {
		this.login_latitude = login_latitude;
	}

	public String getD2() {
		return d2;
	}

	public void setD2(String d2) {
		this.d2 = d2;
	}

	public String getD3() {
		return d3;
	}

	public void setD3(String d3) {
		this.d3 = d3;
	}

	public String getD4() {
		return d4;
	}

	public void setD4(String d4) {
		this.d4 = d4;
	}

	public String getD2_defult() {
		return d2_defult;
	}

	public void setD2_defult(String d2_defult) {
		this.d2_defult = d2_defult;
	}

	public String getD3_defult() {
		return d3_defult;
	}

	public void setD3_defult(String d3_defult) {
		this.d3_defult = d3_defult;
	}

	public String getD4_defult() {
		return d4_defult;
	}

	public void setD4_defult(String d4_defult) {
		this.d4_defult = d4_defult;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getMax_debit() {
		return max_debit;
	}

	public void setMax_debit(long max_debit) {
		this.max_debit = max_debit;
	}

	public boolean isActi() {
		return isActi;
	}

	public void setActi(boolean isActi) {
		this.isActi = isActi;
	}

	public boolean isFreeze() {
		return isFreeze;
	}

	public void setFreeze(boolean isFreeze) {
		this.isFreeze = isFreeze;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getParent_style() {
		return parent_style;
	}

	public void setParent_style(String parent_style) {
		this.parent_style = parent_style;
	}
	
	/**
	 * The trim makes "   " count as blank too. The fallback is built anew on each call and is
	 * never stored, so the field itself stays blank.
	 */
	public String getT1() {
		if(t1.trim().equals("")) {
			D234 d = new D234();
			return d.toJsonString();
		}
		return t1;
	}

	public void setT1(String t1) {
		this.t1 = t1;
	}

	/**
	 * Falls back to a fresh D234's JSON when blank, in the same way as getT1.
	 */
	public String getT2() {
		if(t2.trim().equals("")) {
			D234 d = new D234();
			return d.toJsonString();
		}
		return t2;
	}

	public void setT2(String t2) {
		this.t2 = t2;
	}

	/**
	 * Falls back to a fresh D234's JSON when blank, in the same way as getT1.
	 */
	public String getT1_defult() {
		if(t1_defult.trim().equals("")) {
			D234 d = new D234();
			return d.toJsonString();
		}
		return t1_defult;
	}

	public void setT1_defult(String t1_defult) {
		this.t1_defult = t1_defult;
	}

	/**
	 * Falls back to a fresh D234's JSON when blank, in the same way as getT1.
	 */
	public String getT2_defult() {
		if(t2_defult.trim().equals("")) {
			D234 d = new D234();
			return d.toJsonString();
		}
		return t2_defult;
	}

	public void setT2_defult(String t2_defult) {
		this.t2_defult = t2_defult;
	}
}
