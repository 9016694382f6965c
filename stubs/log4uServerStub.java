/*
 * STAND-IN for the log4u server, which is outside this project.
 * Not part of the library or its jar: it only lets a person or the example see what log4u sends.
 * Binds 127.0.0.1 on the port given as first argument, takes the key as second argument,
 * and prints one line a datagram: CHECK|... as it came, DATA|... decrypted with log4u.Decrypt.
 * Runs until stopped.
 */
package com.branetec;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class log4uServerStub {
	public static void main(String[] args) throws Exception {
		String KEY = args[1];
		DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getByName("127.0.0.1"));
		byte[] buf = new byte[65535];

		while(true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			String strInput = new String(packet.getData(), 0, packet.getLength(), "UTF-8");

			if(strInput.startsWith("DATA|")) {
				try {
					strInput = "DATA|" + log4u.Decrypt(strInput.substring(5), KEY);
				} catch(Exception e) {
					strInput = "DATA (not decrypted: " + e + ")|" + strInput.substring(5);
				}
			}
			System.out.println(strInput);
		}
	}
}
