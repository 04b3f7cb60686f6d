/*
 * A plain holder whose fields start as empty strings, false and zero, so an object with only some
 * setters called still reads without nulls; look records whether the message has been seen.
 */
package com.zentevan.lib.project.gson;

/**
 * A pushed message kept by ManageGCMTmpData until it has been looked at.
 */
public class GcmTmpData {
	private String title = "";
	private String cmd = "";
	private String html = "";
	private String data = "";
	private boolean look = false;
	private long time = 0;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public void setData(String data) {
		this.data = data;
	}
	public boolean isLook() {
		return look;
	}
	public void setLook(boolean look) {
		this.look = look;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
