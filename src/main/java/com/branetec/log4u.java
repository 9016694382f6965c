package com.branetec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * [ log4u - UDP Datagram ]
 */
public class log4u {
	/**
	 * All state is static, so every log4u instance shares one server target, socket, config and
	 * live-check timer.
	 */
	private static log4uModTargetInfo voInfo = new log4uModTargetInfo();
	private static DatagramSocket socket = null;
	private static Timer TIMER = null;
	private static log4uModRecycleTimer cycleTimer = null;
	private static HashMap<String,String> configMap;
	
	final static String Version = "1.0.14";
	
	final static SimpleDateFormat TIMESTAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	final static char ACK  = 6;
	final static char CR   = 13; //\r
	final static char DIV = '|';
	
	private static boolean isOK = false;
	private static boolean isCfg = false;

	private static log4uModSystemInfo sysInfo = null;

	public log4u() { }
	
	public log4u(String ip, int port) {
		if(isOK) return;
		
		setServer(ip, port);
	}

	public final String Version() {
		return log4u.Version;
	}
	
	/**
	 * @Description : SET log4u server ip and port
	 * @param ip
	 * @param port
	 */
	public final void setServer(String ip, int port) {
		// Once a socket is open, later calls are ignored, so the first server set stays in effect
		// for the whole JVM.
		if(isOK) return;
		
		voInfo.setServer(ip, port);
		
		try {
			// If the socket cannot be opened, isOK stays false and both send methods drop every
			// message silently.
			if(socket == null) socket = new DatagramSocket();
			
			isOK = true;
    	}catch (SocketException e) {
    		isOK = false;
		}
	}

	/**
	 * @Description : SET log4u config info
	 * @param cfgMap
	 */
	public final void setConfig(HashMap<String,String> cfgMap) {
		// Config is applied only once. An empty map leaves isCfg false, so a later non-empty map
		// can still be applied.
		if(isCfg) return;
		if(cfgMap.isEmpty()) return;
		
		// Kept so startLiveCheck can reread LIVE_CHECK after stopLiveCheck has switched it off.
		configMap = cfgMap;

		voInfo.setConfig(cfgMap);
		
		isCfg = true;
		
		if(voInfo.isLIVE_AUTO()) {
			startLiveCheck();
		}
	}
	
	/**
	 * @Description : Start Live Check
	 */
	public static final void startLiveCheck() {
		// ⛔ Check 설정 시간이 0ms면 중지
		if(voInfo.getLIVE_TIME() > 0) {
			// ⚡ LIVE_CHECK back to its configured value (stopLiveCheck turns it off)
			voInfo.setLIVE_CHECK(voInfo.getValue(configMap,"LIVE_CHECK","false").toLowerCase().equals("true"));
			// ⚡ 시작하는 Live Client Thread System Resource 수집
			if(sysInfo == null ) sysInfo = new log4uModSystemInfo();
			// ⚡ Timer가 작동하지 않았다면
			if(TIMER == null) TIMER = new Timer();
			// ⚡ Cycle Timer를 Null값으로 Check하여 Timer생성
			if(cycleTimer == null) {
				// ⚡ Live Send Timer를 생성한후 설정한 시간만큼 Repeat 
				cycleTimer = new log4uModRecycleTimer();
				
				// A delay of 0 sends the first live packet at once, then one every LIVE_TIME ms.
				// The check above keeps the period positive, which Timer.schedule requires.
				TIMER.schedule(cycleTimer, 0, voInfo.getLIVE_TIME());
			}
		}
	}

	public static final void stopLiveCheck() {
		voInfo.setLIVE_CHECK(false);
		// A cancelled Timer cannot be scheduled again, so both fields are nulled and
		// startLiveCheck builds new ones.
		if(TIMER != null) TIMER.cancel();
		
		TIMER = null;
		cycleTimer = null;
	}
	
	/**
	 * @Description : Send a data to log4u server
	 * @param strContent
	 */
	public final void send(String strContent) {
		if(isOK) {
			udpSendData("", strContent);
		}
	}
	
	/**
	 * @Description : Send a data to log4u server
	 * @param strHeader
	 * @param strContent
	 */
	public final void send(String strHeader, String strContent) {
		if(isOK) {
			udpSendData(strHeader, strContent);
		}
	}

	/**
	 * @Description : Scheduling Live Send Data use Timer
	 */
	protected final static void sendLive() {
		boolean isMakeFile = false;

		// ⚡ Make 파일 존재 유무 확인
		log4uModFile modFile = new log4uModFile();
		// Live checks run only while the MAKE file for SET_TIME exists. Once it is gone, the timer
		// stops itself on its next tick.
		isMakeFile = modFile.existFile(voInfo.getSET_TIME());
		modFile = null;
		
		// ⚡ MAKE file 확인 후 존재 하지 않으면 File Clean-Up을 하지 않았다고 판단
		if( !isMakeFile) {
			// ⚡ 현재 수행하는 Live Check 실행을 중지
			stopLiveCheck();
			return;
		}
		
		// ⚡ LIVE_CHECK 주기가 0보다 클때 수행
		if(voInfo.isLIVE_CHECK() && voInfo.getLIVE_TIME() > 0) {
			try {
				//CHECK|<SERVICE_NAME>|<SERVER_ID>|<TIME>,<CPU Usage>
				String STR_SEND = "CHECK"+ DIV +
								  voInfo.getSERVICE_NAME() + DIV +
								  voInfo.getSERVER_ID() + DIV +
								  TIMESTAMP.format(new Date()) + ","+
								  sysInfo.getCPUusage();

				DatagramPacket packet = null;
			    try {
			       // The live packet is sent as plain text, unlike udpSendData. Lookup and send
			       // failures are ignored.
			       packet = new DatagramPacket(STR_SEND.getBytes(), STR_SEND.getBytes().length, InetAddress.getByName(voInfo.getIP()), voInfo.getPORT());
			       try {
			    	   socket.send(packet);
			       } catch(IOException E) {
			       }
			    } catch (UnknownHostException E) {
			    }
				packet = null;
			} catch(Exception E) {
				// | LIVE CHECK ERROR |
			}
		}
	}
	
	protected final void udpSendData(String strHeader, String strContent) {
		String STR_SEND = "";

		// CR is appended before framing, so it ends up inside the encrypted payload.
		if(voInfo.isIS_CR()) strContent += CR;

		// The MSG header is matched case-insensitively. It skips caller lookup and leaves the
		// class field empty, e.g. "MSG/SVC/ID||text".
		if(strHeader.toUpperCase().equals("MSG")) {
			STR_SEND = strHeader +"/"+ voInfo.getSERVICE_NAME() +"/"+ voInfo.getSERVER_ID() + DIV +
						 DIV + strContent;
		} else if(voInfo.isCLASS_NAME() || voInfo.isLINE_NUM()) {
			StackTraceElement[] stElementList = new Throwable().getStackTrace();
			String CLASSNAME = "";
			String CLASS_INFO = "";
			long LINENUMBER = 0;
			int intStack = 0;
			
			// find the caller frame right after log4u.send
			for (int i = 0; i < stElementList.length; i++) {
				StackTraceElement stackElement = stElementList[i];
	            
	            // If no send frame is found, intStack stays 0, which points at udpSendData itself.
	            if(stackElement.getClassName().equals("com.branetec.log4u") && stackElement.getMethodName().equals("send")) {
	            	intStack = i+1;
	            	break;
	            }
			}
			
			CLASSNAME = new Throwable().getStackTrace()[intStack].getClassName();
			
			if(voInfo.isLINE_NUM()) {
				// Takes the first frame of the caller's class, counting from the top of the stack.
				LINENUMBER = getLineNumber(stElementList, CLASSNAME);
				CLASS_INFO = "["+CLASSNAME+":"+LINENUMBER+"]";
			} else {
				CLASS_INFO = "["+CLASSNAME+"]";
			}
			
			stElementList = null;
			
			//<TYPE>/<SERVICE_NAME>/<SERVER_ID>|<CLASS_INFO>|<MESSAGE>
			if(strHeader.equals("")) {
				// Example: "SVC/ID|[com.x.Foo:42]|text". An empty header drops the leading
				// "<TYPE>/".
				STR_SEND = voInfo.getSERVICE_NAME() +"/"+ voInfo.getSERVER_ID() + DIV +CLASS_INFO+ DIV +strContent;
			} else {
				STR_SEND = strHeader +"/"+ voInfo.getSERVICE_NAME() +"/"+ voInfo.getSERVER_ID() + DIV +CLASS_INFO+ DIV +strContent;
			}
		} else {
			if(strHeader.equals("")) {
				STR_SEND = voInfo.getSERVICE_NAME() +"/"+ voInfo.getSERVER_ID() + DIV +
						 DIV + strContent;
			} else {
				STR_SEND = strHeader +"/"+ voInfo.getSERVICE_NAME() +"/"+ voInfo.getSERVER_ID() + DIV +
							 DIV + strContent;
			}
		}
		
		String ENC_SEND = "";
		// Encryption
		try {
			// If encryption fails, ENC_SEND stays "" and an empty datagram is still sent.
			ENC_SEND = "DATA" + DIV + Encrypt(STR_SEND, voInfo.getKEY());
		} catch (Exception e) {
			System.out.println("Encryption Err->"+e.getMessage());
		}

		DatagramPacket packet = null;
	    try {
	       packet = new DatagramPacket(ENC_SEND.getBytes(), ENC_SEND.getBytes().length, InetAddress.getByName(voInfo.getIP()), voInfo.getPORT());
	       try {
	    	   socket.send(packet);
	       } catch(IOException E){
	       }
	    } catch (UnknownHostException E) {
	    }
		packet = null;
	}

	protected final static long getLineNumber(StackTraceElement[] stElementList, String clsName)	{
		long lineNumber = 0;
		
	    for (int i = 0; i < stElementList.length; i++) {
			StackTraceElement stackElement = stElementList[i];

            if(stackElement.getClassName().equals(clsName) || stackElement.getClassName() == clsName) {
            	lineNumber = stackElement.getLineNumber();
            	break;
            }
		}
	    
		return lineNumber;
	}
	
	/**
	* @Description : Send DATA Encryption
	* @param text (Original)
	* @param key  (AES, first 16 bytes used)
	* @return base64 text 
	*/
	protected static String Encrypt(String text, String key) throws Exception {
	    // The key's UTF-8 bytes are cut or zero-padded to 16 bytes (AES-128). For example, "abc"
	    // gives 3 key bytes followed by 13 zeros. The same 16 bytes are also the IV. Decrypt
	    // builds them identically, so the two round-trip.
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    byte[] keyBytes = new byte[16];
	    byte[] b = key.getBytes("UTF-8");
		int len = b.length;
		
		if(len > keyBytes.length) {
			len = keyBytes.length;
		}
		
		System.arraycopy(b, 0, keyBytes, 0, len);
		
	    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
	    IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
	    cipher.init(Cipher.ENCRYPT_MODE,keySpec,ivSpec);
	    
	    byte[] results = cipher.doFinal(text.getBytes("UTF-8"));
	    
	    // Returns Base64 text so the ciphertext fits in the "DATA|" string frame.
	    return log4uModBase64.encode(results);
	}

	/**
	* @Description : Send DATA Decryption
	* @param text (Encryption)
	* @param key  (AES, first 16 bytes used)
	* @return original text 
	*/
	protected static String Decrypt(String text, String key) throws Exception {
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    byte[] keyBytes = new byte[16];
	    byte[] b = key.getBytes("UTF-8");
		int len = b.length;
		
		if(len > keyBytes.length) {
			len = keyBytes.length;
		}
		
		System.arraycopy(b, 0, keyBytes, 0, len);
		
	    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
	    IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
	    cipher.init(Cipher.DECRYPT_MODE,keySpec,ivSpec);
	    
	    byte[] results = cipher.doFinal(log4uModBase64.decode(text));
	    
	    return new String(results,"UTF-8");
	}
}
