/*
 * Holds the settings for one logging destination: server address and port, a startup timestamp,
 * option flags, names and a 16-character key. Callers construct it, call setServer, then
 * setConfig, then read the values through the getters. setConfig depends on setServer having run
 * first, because the key digest uses IP and PORT and the console banner slices LAST_TIME. All
 * state lives in per-instance fields, and only LIVE_CHECK can be changed after configuration.
 */
package com.branetec;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class log4uModTargetInfo {

	private String IP 								= "";
	private int PORT 								= 0;
	private String SERVICE_NAME 					= "";
	private String SERVER_ID 						= "";
	private boolean LIVE_CHECK 						= false;
	private long LIVE_TIME 							= 0;
	private boolean LIVE_AUTO 						= false;
	private boolean IS_CR 							= false;
	private boolean CLASS_NAME 						= false;
	private boolean LINE_NUM 						= false;
	
	private String log4u_KEY 						= "";
	private String LAST_TIME 						= "";
	/**
	 * Character code 16, placed between the fields that are hashed into the derived key.
	 */
	private static final char DLE = 16;
	
	protected log4uModTargetInfo() {
		
	}

	protected void setServer(String ip, int port) {
		
		this.IP = ip;
		this.PORT = port;
		
		// Fourteen digits, for example 20240105093000, which setConfig slices into a readable date
		// and time.
		SimpleDateFormat TIMESTAMP = new SimpleDateFormat ("yyyyMMddHHmmss");		
		LAST_TIME = TIMESTAMP.format(new Date());
		
		// The file named "log4u" is deleted first, then a file named after the new timestamp is
		// created.
		log4uModFile modFile = new log4uModFile();
		modFile.deleteFile("log4u");
		modFile.createFile(this.LAST_TIME);
		modFile = null;
		
	}
	
	protected void setConfig(HashMap<String, String> cfgMap) {
		
		// An empty map leaves every field at its default or earlier value.
		if (cfgMap.isEmpty()) return;
		
		// CR Flag
		if (getValue(cfgMap,"CR","false").toLowerCase().equals("true")) {
			IS_CR = true;
		} else {
			IS_CR = false;
		}
		
		// Live Flag
		if (getValue(cfgMap,"LIVE_CHECK","false").toLowerCase().equals("true")) {
			LIVE_CHECK = true;
		} else {
			LIVE_CHECK = false;
		}
		
		// Live Time
		if (getValue(cfgMap,"LIVE_TIME","0").toLowerCase().equals("0")) {
			LIVE_TIME = 0;
		} else {
			// A non-numeric value makes parseLong throw NumberFormatException, which is not
			// caught.
			LIVE_TIME = Long.parseLong(getValue(cfgMap,"LIVE_TIME","0"));
		}
		
		// Live Auto
		if (getValue(cfgMap,"LIVE_AUTO","false").toLowerCase().equals("true")) {
			LIVE_AUTO = true;
		} else {
			LIVE_AUTO = false;
		}
		
		// Class Name
		if (getValue(cfgMap,"CLASS_NAME","false").toLowerCase().equals("true")) {
			CLASS_NAME = true;
		} else {
			CLASS_NAME = false;
		}

		// Line Number
		if (getValue(cfgMap,"LINE_NUM","false").toLowerCase().equals("true")) {
			LINE_NUM = true;
		} else {
			LINE_NUM = false;
		}
		
		// Service Name
		SERVICE_NAME = getValue(cfgMap,"SERVICE_NAME","");
		
		// Server Id
		SERVER_ID = getValue(cfgMap,"SERVER_ID","");
		
		// Key: configured value, or first 16 hex digits of MD5(service, ip, port)
		String tmpKEY = getValue(cfgMap,"KEY","");
		// Any configured key shorter than 16 characters, including an absent one, is replaced by a
		// derived key. A longer key is kept whole.
		if (tmpKEY.length() < 16) {
			try {	
				MessageDigest md = MessageDigest.getInstance("MD5");
				StringBuffer sb = new StringBuffer();
				byte[] dataBytes = (SERVICE_NAME + DLE + IP + DLE + PORT).getBytes();
				md.update(dataBytes);
				
				byte[] mdbytes = md.digest();
				for (int i = 0; i < mdbytes.length; i++) {
					// Adding 0x100 forces three hex digits, and substring(1) keeps the last two,
					// so byte 0x0a becomes "10a" and then "0a".
					sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
				}

				// The first 16 hex digits cover the first 8 digest bytes.
				log4u_KEY  = sb.toString().substring(0, 16);
				
			} catch (NoSuchAlgorithmException e) {
				
				log4u_KEY  = "xxxxxxxxxxxxxxxx";
			}
		} else {
			log4u_KEY  = tmpKEY.toLowerCase();
		}
		
		System.out.println("------------------------------------");
		System.out.println("log4u Ver : " + log4u.Version);
		System.out.println("log4u info: " + SERVICE_NAME + ", " + SERVER_ID);
		System.out.println("log4u Key : " + (log4u_KEY.isEmpty() ? "" : "********"));
		// This throws StringIndexOutOfBoundsException if setServer has not set LAST_TIME.
		System.out.println("log4u Time: " + LAST_TIME.substring(0,4)+"-"+LAST_TIME.substring(4,6)+"-"+LAST_TIME.substring(6,8)+" "+LAST_TIME.substring(8,10)+":"+LAST_TIME.substring(10,12)+":"+LAST_TIME.substring(12,14));
		File curDir = new File("/");
        System.out.println(curDir.getAbsolutePath());
        curDir = null;
		System.out.println("------------------------------------");
		
	}
	
	protected String getValue(HashMap<String,String> cfgMap, String key, String defaultValue) {
		
		// Both a missing key and an empty value fall back to the default.
		if (cfgMap.get(key) == null) return defaultValue;
		if (cfgMap.get(key).isEmpty()) return defaultValue;

		// Values are upper-cased only while the current SERVICE_NAME is literally "SERVICE_NAME".
		// In setConfig, calls made before SERVICE_NAME is assigned see its earlier value.
		if (SERVICE_NAME.equals("SERVICE_NAME")) {
			return cfgMap.get(key).toUpperCase();
		} else {
			return cfgMap.get(key).toLowerCase();
		}
	}
	
	protected String getSERVICE_NAME() {
		return SERVICE_NAME;
	}

	public String getSERVER_ID() {
		return SERVER_ID;
	}	

	protected String getIP() {
		return IP;
	}

	protected int getPORT() {
		return PORT;
	}

	protected boolean isLIVE_CHECK() {
		return LIVE_CHECK;
	}
	
	protected long getLIVE_TIME() {
		return LIVE_TIME;
	}

	protected boolean isLIVE_AUTO() {
		return LIVE_AUTO;
	}

	protected boolean isIS_CR() {
		return IS_CR;
	}

	protected boolean isCLASS_NAME() {
		return CLASS_NAME;
	}

	protected boolean isLINE_NUM() {
		return LINE_NUM;
	}

	protected void setLIVE_CHECK(boolean lIVE_CHECK) {
		LIVE_CHECK = lIVE_CHECK;
	}

	protected String getKEY() {
		return log4u_KEY;
	}

	protected String getSET_TIME() {
		return LAST_TIME;
	}

}
