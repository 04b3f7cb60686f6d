/*
 * children defaults to an empty array, so a missing field gives no rows instead of null.
 */
package com.zentevan.lib.project.gson;

/**
 * One entry of get_menu: its "children" records, each "id,date,name,area".
 */
public class MenuGson {
	private String[] children = new String[0];

	public String[] getChildren() {
		return children;
	}
}
