/*
 * Holds two public static mutable values, a string and a long.
 */
package com.zentevan.xoso;

public class GlobalData {
	public static String CopyStr = "";
	public static long GpsTime = 0;

    public GlobalData(){
    }
}
