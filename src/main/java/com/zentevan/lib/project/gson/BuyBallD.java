/*
 * Keeps a daily tally of how much was bought on each number for each company, and checks new
 * purchases against a per-number cap. Each method turns a Buy into one amount, the largest of its
 * three buy fields. It then uses the Buy's D value to pick the 2-, 3- or 4-digit tally held in
 * ConfigUser, a JSON object from company name to an object from number string to count. setBuyData
 * adds the amount and setBuyDataCancel takes it away, both changing the ConfigUser they are
 * passed. The CheckBuyData methods load the stored ConfigUser and Reg themselves and only read the
 * tally.
 */
package com.zentevan.lib.project.gson;

import android.app.Activity;

import com.zentevan.lib.project.Enum.ClassType;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyBallD {
	
	/**
	 * Used only by the CheckBuyData methods, to reach the stored config, the Reg data and string
	 * resources.
	 */
	Activity act;
	
	public BuyBallD(Activity act){
		this.act = act;
	}
	
	/**
	 * Reverses setBuyData by subtracting the amount from each listed number, but only in companies
	 * already in the tally; a number a company lacks reads as 0 and goes negative. Example: stored
	 * A:{07:15} with amount 12 gives A:{07:3}.
	 */
	public ConfigUser setBuyDataCancel(ConfigUser cu, Buy submitBuy){
		
		try {
			// An amount that is missing or not a number counts as 0, because the catches take any
			// exception. Example: "5", "" and "12" give buyMax 12.
			int buy1 = 0,buy2 = 0,buy3 = 0;
			try {
				buy1 = Integer.parseInt(submitBuy.getBuy1());
			} catch (Exception e) {
			}
			try {
				buy2 = Integer.parseInt(submitBuy.getBuy2());
			} catch (Exception e) {
			}
			try {
				buy3 = Integer.parseInt(submitBuy.getBuy3());
			} catch (Exception e) {
			}
			int buyMax = Math.max(buy1, buy2);
			buyMax  = Math.max(buyMax, buy3);
			
			// Unlike the amounts, a D that is not a number is not caught here, and the
			// NumberFormatException leaves the method.
			int D = Integer.parseInt(submitBuy.getD());
			String jsonStr = "";
			
			if(D==2){
				jsonStr = cu.getBuyBall2D();
			}else if(D==3){
				jsonStr = cu.getBuyBall3D();
			}else if(D==4){
				jsonStr = cu.getBuyBall4D();
			}
			
			
			// With no tally for today, or a D other than 2, 3 or 4, jsonStr is empty, the parse
			// fails and the tally starts empty.
			JSONObject jAllBall = new JSONObject();
			try {
				jAllBall = new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
			
			
			// If Comp or Num is not a JSON array, the outer catch is reached before any setter
			// runs, so the ConfigUser comes back unchanged.
			JSONArray BuyComp = new JSONArray(submitBuy.getComp());
			JSONArray buyNum = new JSONArray(submitBuy.getNum());
			
			for(int i =0; i< BuyComp.length(); i++){
				String compName = BuyComp.optString(i);
				
				JSONObject ballFromComp = jAllBall.optJSONObject(compName);
				if(ballFromComp!=null){
					for(int j =0; j< buyNum.length(); j++){
						int cnt_old = ballFromComp.optInt(buyNum.optString(j));
						int cnt = cnt_old - buyMax;
						
						ballFromComp.put(buyNum.optString(j), cnt);
					}
					jAllBall.put(compName, ballFromComp);
				}
			}
			
			
			
			// Writing through the setter restamps the shared tally date; for a D other than 2, 3
			// or 4 nothing is written.
			if(D==2){
				cu.setBuyBall2D(jAllBall.toString());
			}else if(D==3){
				cu.setBuyBall3D(jAllBall.toString());
			}else if(D==4){
				cu.setBuyBall4D(jAllBall.toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return cu;
	}
	
	/**
	 * Adds the amount to each listed number under each listed company, and gives a company with no
	 * entry the amount itself. Example: stored A:{07:3}, comp [A,B], num [07,15], amount 12 gives
	 * A:{07:15,15:12} and B:{07:12,15:12}. Returns the same ConfigUser, now changed.
	 */
	public ConfigUser setBuyData(ConfigUser cu, Buy submitBuy){
		
		try {
			int buy1 = 0,buy2 = 0,buy3 = 0;
			try {
				buy1 = Integer.parseInt(submitBuy.getBuy1());
			} catch (Exception e) {
			}
			try {
				buy2 = Integer.parseInt(submitBuy.getBuy2());
			} catch (Exception e) {
			}
			try {
				buy3 = Integer.parseInt(submitBuy.getBuy3());
			} catch (Exception e) {
			}
			int buyMax = Math.max(buy1, buy2);
			buyMax  = Math.max(buyMax, buy3);
			
			int D = Integer.parseInt(submitBuy.getD());
			String jsonStr = "";
			
			if(D==2){
				jsonStr = cu.getBuyBall2D();
			}else if(D==3){
				jsonStr = cu.getBuyBall3D();
			}else if(D==4){
				jsonStr = cu.getBuyBall4D();
			}
			
			
			JSONObject jAllBall = new JSONObject();
			try {
				jAllBall = new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
			
			
			JSONArray BuyComp = new JSONArray(submitBuy.getComp());
			JSONArray buyNum = new JSONArray(submitBuy.getNum());
			
			for(int i =0; i< BuyComp.length(); i++){
				String compName = BuyComp.optString(i);
				
				JSONObject ballFromComp = jAllBall.optJSONObject(compName);
				if(ballFromComp==null){
					ballFromComp = new JSONObject();
					for(int j =0; j< buyNum.length(); j++){
						ballFromComp.put(buyNum.optString(j), buyMax);
					}
				}else{
					for(int j =0; j< buyNum.length(); j++){
						int cnt_old = ballFromComp.optInt(buyNum.optString(j));
						int cnt = cnt_old + buyMax;
						
						ballFromComp.put(buyNum.optString(j), cnt);
					}
				}
				jAllBall.put(compName, ballFromComp);
			}
			
			
			
			if(D==2){
				cu.setBuyBall2D(jAllBall.toString());
			}else if(D==3){
				cu.setBuyBall3D(jAllBall.toString());
			}else if(D==4){
				cu.setBuyBall4D(jAllBall.toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return cu;
	}
	
	
	/**
	 * Checks the single number ballN for a buyer. It returns true with no parent id and false when
	 * frozen. Otherwise it returns true only if no listed company goes over the cap. Example:
	 * limit 100, company A already at 90 on ballN, amount 12 gives 102 > 100, so false.
	 */
	public boolean CheckBuyData(Buy submitBuy, String ballN){
		
		boolean ret = false;
		ManagerConfigUser mcu = ManagerConfigUser.getInstance(act);
		ConfigUser cu = mcu.getConfigUser();
		
		RegManager regm = RegManager.getInstance(act);
		Reg reg = regm.getRegData();
		
		if(reg.getParent_id().equals("")) {
			ret = true;
		}else if(reg.isFreeze()) {
			ret = false;
		}else{
			try {
				int buy1 = 0,buy2 = 0,buy3 = 0;
				try {
					buy1 = Integer.parseInt(submitBuy.getBuy1());
				} catch (Exception e) {
				}
				try {
					buy2 = Integer.parseInt(submitBuy.getBuy2());
				} catch (Exception e) {
				}
				try {
					buy3 = Integer.parseInt(submitBuy.getBuy3());
				} catch (Exception e) {
				}
				int buyMax = Math.max(buy1, buy2);
				buyMax  = Math.max(buyMax, buy3);
				
				int D = Integer.parseInt(submitBuy.getD());
				String jsonStr = "";
				
				
				// For a D other than 2, 3 or 4 this default stays, and its limit of 0 fails any
				// positive amount.
				D234 dData = new D234();
				
				if(D==2){
					jsonStr = cu.getBuyBall2D();
					dData = D234.toClass(reg.getD2_defult());
					
				}else if(D==3){
					jsonStr = cu.getBuyBall3D();
					
					dData = D234.toClass(reg.getD3_defult());
					
				}else if(D==4){
					jsonStr = cu.getBuyBall4D();
					
					dData = D234.toClass(reg.getD4_defult());
					
				}
				
				
				JSONObject jAllBall = new JSONObject();
				try {
					jAllBall = new JSONObject(jsonStr);
				} catch (JSONException e) {
				}
				
				
				JSONArray BuyComp = new JSONArray(submitBuy.getComp());
				
				// Every listed company must pass: its stored count (0 with no stored entry) plus
				// buyMax must be at most the limit. ret stays false when no company is listed.
				ret = BuyComp.length() > 0;
				for(int i =0; i< BuyComp.length(); i++){
					String compName = BuyComp.optString(i);
					
					JSONObject ballFromComp = jAllBall.optJSONObject(compName);
					if(ballFromComp==null){
						
						if(buyMax>dData.getLimit()) ret = false;
						
					}else{
							int cnt_old = ballFromComp.optInt(ballN);
							int cnt = cnt_old + buyMax;
							
							if(cnt>dData.getLimit()) ret = false;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns one message for each company and number whose count would go over the cap, and an
	 * empty list when the buy may proceed. With no parent id the list is empty; when frozen it
	 * holds only the freeze message.
	 */
	public ArrayList<String> CheckBuyData(Buy submitBuy){
		
		ArrayList<String> ret = new ArrayList<String>();
		ManagerConfigUser mcu = ManagerConfigUser.getInstance(act);
		ConfigUser cu = mcu.getConfigUser();
		
		RegManager regm = RegManager.getInstance(act);
		Reg reg = regm.getRegData();
		
		if(reg.getParent_id().equals("")) {
		}else if(reg.isFreeze()) {
			ret.add(ClassType.getErrorMsg(ClassType.PHP_ERROR_BUY_FREEZ));
		}else{
			try {
				int buy1 = 0,buy2 = 0,buy3 = 0;
				try {
					buy1 = Integer.parseInt(submitBuy.getBuy1());
				} catch (Exception e) {
				}
				try {
					buy2 = Integer.parseInt(submitBuy.getBuy2());
				} catch (Exception e) {
				}
				try {
					buy3 = Integer.parseInt(submitBuy.getBuy3());
				} catch (Exception e) {
				}
				int buyMax = Math.max(buy1, buy2);
				buyMax  = Math.max(buyMax, buy3);
				
				int D = Integer.parseInt(submitBuy.getD());
				String jsonStr = "";
				
				
				D234 dData = new D234();
				
				if(D==2){
					jsonStr = cu.getBuyBall2D();
					dData = D234.toClass(reg.getD2_defult());
					
				}else if(D==3){
					jsonStr = cu.getBuyBall3D();
					
					dData = D234.toClass(reg.getD3_defult());
					
				}else if(D==4){
					jsonStr = cu.getBuyBall4D();
					
					dData = D234.toClass(reg.getD4_defult());
					
				}
				
				
				JSONObject jAllBall = new JSONObject();
				try {
					jAllBall = new JSONObject(jsonStr);
				} catch (JSONException e) {
				}
				
				
				JSONArray BuyComp = new JSONArray(submitBuy.getComp());
				JSONArray buyNum = new JSONArray(submitBuy.getNum());
				
				for(int i =0; i< BuyComp.length(); i++){
					String compName = BuyComp.optString(i);
					
					JSONObject ballFromComp = jAllBall.optJSONObject(compName);
					// A company with no stored counts starts each number at 0.
					if(ballFromComp==null) ballFromComp = new JSONObject();
					for(int j =0; j< buyNum.length(); j++){
						int cnt_old = ballFromComp.optInt(buyNum.optString(j));
						int cnt = cnt_old + buyMax;
						
						if(cnt>dData.getLimit()) {
							String String_Ball_Num = act.getResources().getString(R.string.String_Ball_Num);
							String msg = compName + " "+String_Ball_Num+" " + buyNum.optString(j);
							 msg += " " + ClassType.getErrorMsg(ClassType.PHP_ERROR_BUY_LIMITE_AMOUNT) + "\n";
							ret.add(msg);
							
						}
						// The put changes only this parsed copy, which is never saved, so a number
						// listed twice in one Buy is checked against its running total.
						ballFromComp.put(buyNum.optString(j), cnt);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
}
