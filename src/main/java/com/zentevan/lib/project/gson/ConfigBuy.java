/*
 * Plain holder for one purchase setup: a date, a time, a sequence number kept both as an int and
 * as a padded string, and four arrays of on/off flags.
 */
package com.zentevan.lib.project.gson;

public class ConfigBuy {

	private String date = "";
	private String time = "";
	private int no = 1;
	/**
	 * Not derived from no; setNo leaves it as it is, so callers must keep the two in step.
	 */
	private String noString = "001";
	
	/**
	 * The getters return these live arrays, so writing into them changes this object; the setters
	 * accept arrays of any length.
	 */
	private boolean[] comp = new boolean[8];
	private boolean[] compTMienNam = new boolean[4];
	private boolean[] compTMienTrung = new boolean[4];
	private boolean[] compTMienBac = new boolean[4];
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public boolean[] getComp() {
		return comp;
	}
	public void setComp(boolean[] comp) {
		this.comp = comp;
	}
	public boolean[] getCompTMienNam() {
		return compTMienNam;
	}
	public void setCompTMienNam(boolean[] compTMienNam) {
		this.compTMienNam = compTMienNam;
	}
	public boolean[] getCompTMienTrung() {
		return compTMienTrung;
	}
	public void setCompTMienTrung(boolean[] compTMienTrung) {
		this.compTMienTrung = compTMienTrung;
	}
	public boolean[] getCompTMienBac() {
		return compTMienBac;
	}
	public void setCompTMienBac(boolean[] compTMienBac) {
		this.compTMienBac = compTMienBac;
	}

	public String getNoString() {
		return noString;
	}

	public void setNoString(String noString) {
		this.noString = noString;
	}
	
}
