/*
 * Sends three lines through log4u to a loopback UDP socket and decrypts them with a key computed
 * here. A KEY under 16 characters must be replaced by one derived from MD5. The receive helper is
 * shared with log4uKeyTest.
 */
package com.branetec;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;

public class log4uSendTest {

	@Test
	public void sendsEncryptedLinesWithClassInfoAndDerivedKey() throws Exception {
		DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		int port = server.getLocalPort();
		log4u log = new log4u("127.0.0.1", port);

		// The empty map goes first, so the asserts below hold only if the second setConfig takes
		// effect.
		log.setConfig(new HashMap<String,String>());
		HashMap<String,String> cfgMap = new HashMap<String,String>();
		cfgMap.put("SERVICE_NAME", "Billing");
		cfgMap.put("SERVER_ID", "web01");
		cfgMap.put("KEY", "short");
		cfgMap.put("CLASS_NAME", "true");
		cfgMap.put("LINE_NUM", "true");
		cfgMap.put("CR", "true");
		log.setConfig(cfgMap);

		// KEY shorter than 16: first 16 hex digits of MD5(service, DLE, ip, DLE, port)
		StringBuilder sb = new StringBuilder();
		// The digest covers the lowercased service name, the DLE character (16), the host and the
		// decimal port, although SERVICE_NAME was given as "Billing".
		for (byte b : MessageDigest.getInstance("MD5").digest(("billing" + (char) 16 + "127.0.0.1" + (char) 16 + port).getBytes())) {
			sb.append(String.format("%02x", b));
		}
		// Sixteen hex digits are the first 8 digest bytes.
		String KEY = sb.substring(0, 16);
		String CLASS_INFO = "[" + log4uSendTest.class.getName() + ":";

		// The expected line number is read on the same line as send, so both calls must stay on
		// one line.
		log.send("invoice 42"); int line = new Throwable().getStackTrace()[0].getLineNumber();
		assertEquals("billing/web01|" + CLASS_INFO + line + "]|invoice 42\r", receive(server, KEY));

		log.send("ERR", "timeout"); line = new Throwable().getStackTrace()[0].getLineNumber();
		assertEquals("ERR/billing/web01|" + CLASS_INFO + line + "]|timeout\r", receive(server, KEY));

		// The type keeps its case as given, and this line carries no class info even though
		// CLASS_NAME is true.
		log.send("msg", "batch done");
		assertEquals("msg/billing/web01||batch done\r", receive(server, KEY));
	}

	/**
	 * Splits only at the first "|", checks the DATA tag and decrypts the rest.
	 */
	static String receive(DatagramSocket server, String KEY) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
		server.receive(packet);
		String[] strInfo = new String(packet.getData(), 0, packet.getLength(), "UTF-8").split("\\|", 2);
		assertEquals("DATA", strInfo[0]);
		return log4u.Decrypt(strInfo[1], KEY);
	}
}
