/*
 * Static helpers that parse comma-separated attribute strings whose items may end in a
 * one-character type suffix. Tokens come back trimmed and upper-cased, and a failed number parse
 * gives 0 instead of throwing.
 */
package net.elleria.camilibrary;

public class CLAttrString {
	
	public static int toInt(String sStr) {
		int r = 0;
		try { r = Integer.parseInt(sStr.trim()); } catch (Exception e) {}
		return r;
	}
	
	public static char getType(String sStr) {
		int len = sStr.length(); if(len<1) return 0;
		return sStr.charAt(sStr.length() - 1);
	}
	
	public static String cutoffType(String sStr) {
		int len = sStr.length(); if(len<=0) return sStr;
		return sStr.substring(0, len-1);
	}
	
	public static int cutoffTypeInt(String sStr) {
		return toInt(cutoffType(sStr));
	}
	
	public static int tokenCount(String sStr) {
		String[] ar = sStr.split(","); return ar.length;
	}
	
	public static String token(String sStr, int idx) {
		String[] ar = sStr.split(",");if(idx>=ar.length) return "";
		return ar[idx].trim().toUpperCase();
	}
	
	public static int tokenInt(String sStr, int idx) {
		return toInt(token(sStr, idx));
	}
	
	/**
	 * Maps C to 1, S to 2 and R to 3. Any other letter, or a missing token, gives 0.
	 */
	public static int tokenArrange(String sStr, int idx) {
		String s = token(sStr, idx); int r = 0;
		if(s.equalsIgnoreCase("C")) r = 1;
		if(s.equalsIgnoreCase("S")) r = 2;
		if(s.equalsIgnoreCase("R")) r = 3;
		return r;
	}
}
