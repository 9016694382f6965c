/*
 * Checks that a KEY longer than 16 characters is used whole but lowercased: the line sent here
 * decrypts only with the 18-character key in lower case.
 */
package com.branetec;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

import org.junit.Test;

public class log4uKeyTest {

	@Test
	public void longKeyIsUsedLowercased() throws Exception {
		DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(5000);
		log4u log = new log4u("127.0.0.1", server.getLocalPort());

		HashMap<String,String> cfgMap = new HashMap<String,String>();
		cfgMap.put("SERVICE_NAME", "billing");
		cfgMap.put("SERVER_ID", "web01");
		cfgMap.put("KEY", "0123456789ABCdefXY");
		log.setConfig(cfgMap);

		log.send("invoice 42");
		// With neither CLASS_NAME nor CR set, the middle field stays empty and no carriage return
		// ends the line.
		assertEquals("billing/web01||invoice 42", log4uSendTest.receive(server, "0123456789abcdefxy"));
	}
}
