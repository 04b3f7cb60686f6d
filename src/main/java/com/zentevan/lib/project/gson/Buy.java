/*
 * Holds one purchase record as strings that Gson maps to and from JSON, and computes amounts from
 * them. Comp, Num and win_number hold JSON arrays and lottery holds a JSON object, and each call
 * parses them again with org.json. TotalPrice and TotalPriceTan hand off to each other according
 * to DT, so either one can be called for any record. getLotteryTotal sums an amount from the
 * stored results.
 */
package com.zentevan.lib.project.gson;

import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buy{
	/**
	 * An empty Type, "MemNam" or this default selects the pricing branch that multiplies by the
	 * Comp count.
	 */
	String Type = "Miền Nam";
	/**
	 * Only the exact value "T" selects TotalPriceTan pricing and the win_number path in
	 * getLotteryTotal.
	 */
	String DT = "D";
	String Uid = "";
	String Note = "";
	String No = "";
	String Date = "";
	String Time = "";
	String D = "";
	String Tan = "";
	String CompAll = "";//CompAll 인경우 여기에
	String Comp = "";
	String Num = "";
	String Buy1 = "";
	String Buy2 = "";
	String Buy3 = "";
	String win_number = "";
	String lottery = "";
	String LotteryNo = "";
	boolean isServerData = false;
	
	String CancelDateTime = "";
	String TotalBet = "";

    /**
     * Gson writes each field under its Java name, so renaming a field changes the keys used here
     * and in toClass.
     */
    public String toJsonString(){
    	Gson gson = new Gson();
    	String json = gson.toJson(this);
		return json;
    }

    /**
     * Gson builds the object through the implicit no-argument constructor, so any key missing from
     * the input keeps its field's default.
     */
    static public Buy toClass(String s){
    	Gson gson = new Gson();
    	Buy jobj = gson.fromJson(s, Buy.class);
    	return jobj;
	}
    
    /**
     * Defers to TotalPrice unless DT is "T", and TotalPrice calls back here only when DT is "T",
     * so the pair cannot loop.
     */
    public int TotalPriceTan(){
    	int ret = 0;
    	if(!getDT().equals("T")){
            ret = TotalPrice();
    		
    	}else{
    		try {
    			if(getType().equals("")
    					|| getType().equals("MemNam")
    					|| getType().equals("Miền Nam")
    					|| getType().equals("Miền Trung")
    					){
    				JSONArray jcomp = new JSONArray(getComp());
    				JSONArray jbuyNum = new JSONArray(getNum());
    				int Mult = 18;
    				int base_cnt = jcomp.length();
    	    		// base_cnt becomes the Comp count times 2, 2 or 6 for one, two or three
    	    		// numbers, and 0 for any other count. For example, two companies, three
    	    		// numbers and Buy2 "10" give 18 × 10 × 12 = 2160.
    	    		if(jbuyNum.length() == 1){
    	    			base_cnt = base_cnt * 2;
    	    			
    	    		}else if(jbuyNum.length() == 2){
    	    			base_cnt = base_cnt * jbuyNum.length();
    	    			
    	    		}else if(jbuyNum.length() == 3){
    	    			base_cnt = base_cnt * 6;
    	    			
    	    		}else{
    	    			base_cnt = 0;
    	    		}
    	    		int b2 = 0;
    	    		String bStr2 = getBuy2();   	    		
    	    		// An empty Buy2 leaves the result at 0. A non-numeric Buy2 throws
    	    		// NumberFormatException, which the JSONException handler does not catch, and
    	    		// malformed JSON only prints a trace and returns 0.
    	    		if(!bStr2.equals("")){
    	    			b2 = Mult * Integer.parseInt(bStr2) * base_cnt;
    	    		}    	    		
    	    		ret = Math.abs(b2);     	    		

    			}else{
    				// This branch ignores Comp: base_cnt is 2 for one or two numbers and 6 for any
    				// other count, zero included. For example, two numbers and Buy2 "5" give 27 ×
    				// 5 × 2 = 270.
    				JSONArray jbuyNum = new JSONArray(getNum());
    				int Mult = 27;
    				int base_cnt = 1;
    	    		if(jbuyNum.length() == 1){
    	    			base_cnt = base_cnt * 2;
    	    			
    	    		}else if(jbuyNum.length() == 2){
    	    			base_cnt = base_cnt * jbuyNum.length();
    	    			
    	    		}else{
    	    			base_cnt = base_cnt * 6;
    	    		}
    	    		
    	    		int b2 = 0;    	    		String bStr2 = getBuy2();
    	    		if(!bStr2.equals("")){
    	    			b2 = Mult * Integer.parseInt(bStr2) * base_cnt;
    	    		}    	    		
    	    		ret = Math.abs(b2);     	    		
    			}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
        }  	    	

    	return ret;
    }

    /**
     * Sums Buy1, Buy2 and Buy3, each multiplied by its own multiplier and a shared base count. An
     * empty stake adds nothing.
     */
    public int TotalPrice(){
    	int ret = 0;
    	if(getDT().equals("T")){
    		ret = TotalPriceTan();
    		
    	}else{
    		try {
    			// Here "Miền Trung" is not in the list and falls to the else branch, unlike in
    			// TotalPriceTan.
    			if(getType().equals("")
    					|| getType().equals("MemNam")
    					|| getType().equals("Miền Nam")
    					){
    				JSONArray jcomp = new JSONArray(getComp());
    				JSONArray jbuyNum = new JSONArray(getNum());
    				int base_cnt = jcomp.length() * jbuyNum.length();

    				int b1 = 0;    	    		String bStr1 = getBuy1();
    				int b2 = 0;    	    		String bStr2 = getBuy2();
    				int b3 = 0;    	    		String bStr3 = getBuy3();

    				// A D of "3" sets Mult2 to 17, and a D of "4" sets Mult1 to 3 and Mult2 to 16.
    				// For example, two companies, three numbers, D "4", Buy1 "10" and Buy3 "2"
    				// give 3 × 10 × 6 + 2 × 6 = 192.
    				int Mult1 = 1;
    				int Mult2 = 18;
    				if(getD().equals("3")){
    					Mult2 = 17;
    				}
    				if(getD().equals("4")){
    					Mult1 = 3;
    					Mult2 = 16;
    				}

    	    		if(!bStr1.equals("")){
    	    			b1 = Mult1 * Integer.parseInt(bStr1) * base_cnt;
    	    		}
    				///////////////////////////////그룹계산
    	    		if(!bStr2.equals("")){
    	    			b2 = Mult2 * Integer.parseInt(bStr2) * base_cnt;
    	    		}
    	    		///////////////////////////////그룹계산
    	    		if(!bStr3.equals("")){
    	    			b3 = 1* Integer.parseInt(bStr3) * base_cnt;
    	    		}    	    		    	    		
    	    		// Each term is made positive separately before the terms are added.
    	    		ret = Math.abs(b1) + Math.abs(b2) + Math.abs(b3); 
    			}else{
    				// Without Comp, base_cnt is the count of numbers alone. D then picks Mult1 of
    				// 4, 3 or 6 and Mult2 of 27, 23 or 20, for any other value, "3" and "4" in
    				// turn.
    				JSONArray jbuyNum = new JSONArray(getNum());
    				int base_cnt = jbuyNum.length();

    				int b1 = 0;    	    		String bStr1 = getBuy1();
    				int b2 = 0;    	    		String bStr2 = getBuy2();
    				int b3 = 0;    	    		String bStr3 = getBuy3();
    				
    				int Mult1 = 4;
    	    		if(getD().equals("3")){
    	    			Mult1 = 3;
    	    		}
    	    		if(getD().equals("4")){
    	    			Mult1 = 6;
    	    		}

    				int Mult2 = 27;
    	    		if(getD().equals("3")){
    	    			Mult2 = 23;
    	    		}
    	    		if(getD().equals("4")){
    	    			Mult2 = 20;
    	    		}
    	    		if(!bStr1.equals("")){
    	    			b1 = Mult1 * Integer.parseInt(bStr1) * base_cnt;
    	    		}
    				///////////////////////////////그룹계산
    	    		if(!bStr2.equals("")){
    	    			b2 = Mult2 * Integer.parseInt(bStr2) * base_cnt;
    	    		}
    	    		///////////////////////////////그룹계산
    	    		if(!bStr3.equals("")){
    	    			b3 = 1* Integer.parseInt(bStr3) * base_cnt;
    	    		}    	    		    	    		
    	    		ret = Math.abs(b1) + Math.abs(b2) + Math.abs(b3); 
    			}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
        }  	    	

    	return ret;
    }
    
    public int getLotteryTotal(){
    	int lotteryMoney = 0;
    	if(getDT().equals("T")){
      		String lot = getWin_number();
    				
    		try {
				JSONArray ja = new JSONArray(lot);
				// Unlike in the pricing methods, an empty Buy2 throws NumberFormatException here.
				lotteryMoney += Integer.parseInt(getBuy2()) * ja.length(); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}else{
    		String lot = getLottery();
    				
    		try {
    			// lottery is read as an object keyed by company, and only values that are objects
    			// are walked. If a JSONException occurs, it is swallowed and the sum reached so
    			// far is returned.
    			JSONObject jobj = new JSONObject(lot);

    			if(jobj.length() > 0){
    				Iterator<?> keys = jobj.keys();
    				for (;keys.hasNext();) {
    					String CompName = (String)keys.next();

    					if(jobj.get(CompName) instanceof JSONObject){
    						JSONObject jcomp = jobj.optJSONObject(CompName);
    						JSONArray jh = jcomp.optJSONArray("Head");
    						JSONArray jl = jcomp.optJSONArray("Last");
    						JSONArray ja = jcomp.optJSONArray("All");
    						// Each Head entry adds Buy3, each Last entry adds Buy1 and each All
    						// entry adds Buy2. For example, a Head of two entries and an All of
    						// one, with Buy3 "5" and Buy2 "10", give 5 + 5 + 10 = 20.
    						if((jh != null) && (jh.length() > 0)){
  								for(int i = 0; i < jh.length(); i++) {
  									lotteryMoney += Integer.parseInt(getBuy3());
  								}
    						}

    						if((jl != null) && (jl.length() > 0)){
  								for(int i = 0; i < jl.length(); i++) {
  									lotteryMoney += Integer.parseInt(getBuy1());
  								}
    						}

    						if((ja != null) && (ja.length() > 0)){
  								for(int i = 0; i < ja.length(); i++) {
  									lotteryMoney += Integer.parseInt(getBuy2());
  								}
    						}

    					}
    				}
    			}
    		} catch (JSONException e) {
    		}
    	}
    	return lotteryMoney;
    }    

	public String getNote() {
		return Note;
	}
	public void setNote(String note) {
		Note = note;
	}
	public String getNo() {
		return No;
	}
	public void setNo(String no) {
		No = no;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getD() {
		return D;
	}
	public void setD(String d) {
		D = d;
	}
	public String getComp() {
		return Comp;
	}
	public void setComp(String comp) {
		Comp = comp;
	}
	public String getNum() {
		return Num;
	}
	public void setNum(String num) {
		Num = num;
	}
	public String getBuy1() {
		return Buy1;
	}
	public void setBuy1(String buy1) {
		Buy1 = buy1;
	}
	public String getBuy2() {
		return Buy2;
	}
	public void setBuy2(String buy2) {
		Buy2 = buy2;
	}
	public String getBuy3() {
		return Buy3;
	}
	public void setBuy3(String buy3) {
		Buy3 = buy3;
	}
	public boolean isServerData() {
		return isServerData;
	}
	public void setServerData(boolean isServerData) {
		this.isServerData = isServerData;
	}
	public String getCompAll() {
		return CompAll;
	}
	public void setCompAll(String compAll) {
		CompAll = compAll;
	}
	public String getLottery() {
		return lottery;
	}
	public void setLottery(String lottery) {
		this.lottery = lottery;
	}
	public String getUid() {
		return Uid;
	}
	public void setUid(String uid) {
		Uid = uid;
	}
	public String getLotteryNo() {
		return LotteryNo;
	}
	public void setLotteryNo(String lotteryNo) {
		LotteryNo = lotteryNo;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}

	
	public String getTotalBet() {
		return TotalBet;
	}
	public void setTotalBet(String totalBet) {
		TotalBet = totalBet;
	}
	public String getCancelDateTime() {
		return CancelDateTime;
	}
	
	public void setCancelDateTime(String cancelDateTime) {
		CancelDateTime = cancelDateTime;
	}
	
	/**
	 * Reads lottery with Gson as string arrays nested three levels deep, while getLotteryTotal
	 * reads the same field as a keyed object.
	 */
	public String[][][] getLotteryA(){
		Gson gson = new Gson();
		String[][][] dataMap = gson.fromJson(lottery, String[][][].class);
		return dataMap;
	}
	public String getDT() {
		return DT;
	}
	public void setDT(String dT) {
		DT = dT;
	}
	public String getTan() {
		return Tan;
	}
	public void setTan(String tan) {
		Tan = tan;
	}
	public String getWin_number() {
		return win_number;
	}
	public void setWin_number(String win_number) {
		this.win_number = win_number;
	}
}
