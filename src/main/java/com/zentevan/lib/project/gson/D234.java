/*
 * Gson-mapped set of figures (winloss, max, min, prize, bet, limit) that BuyBallD parses, for each
 * digit count, from strings held in Reg.
 */
package com.zentevan.lib.project.gson;

import com.google.gson.Gson;

public class D234 {
	
	private long winloss = 0;
	private int max = 0;
	private int min = 0;
	private double prize = 0;
	private double bet = 0;
	/**
	 * BuyBallD compares running counts against this cap; with the default of 0, any positive
	 * amount exceeds it.
	 */
	private long limit = 0;
	
	public String toJsonString(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		
		return json;
	}
	
	public static D234 toClass(String s){
		Gson gson = new Gson();
		D234 item = gson.fromJson(s, D234.class);
		return item;
	}
	
	public long getWinloss() {
		return winloss;
	}
	public void setWinloss(long winloss) {
		this.winloss = winloss;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public double getPrize() {
		return prize;
	}
	public void setPrize(double prize) {
		this.prize = prize;
	}
	public double getBet() {
		return bet;
	}
	public void setBet(double bet) {
		this.bet = bet;
	}
	public long getLimit() {
		return limit;
	}
	public void setLimit(long limit) {
		this.limit = limit;
	}

}
