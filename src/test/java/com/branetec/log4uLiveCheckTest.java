/*
 * Exercises the live check against a loopback UDP socket, using marker files under /log4u.
 * Constructing log4u must delete an old marker and leave one named with its own start time. A
 * setConfig with LIVE_CHECK and LIVE_AUTO must send a first CHECK at once. The test then stops and
 * restarts the check, and expects CHECKs again. Deleting the marker must then end the ticks.
 */
package com.branetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class log4uLiveCheckTest {

	@Test
	public void checksCpuFromStartAndStopsWhenMarkerIsReplaced() throws Exception {
		// Needs write access to /log4u at the filesystem root; the marker with a fixed old stamp
		// is the one the constructor must remove.
		File DIR = new File("/log4u");
		DIR.mkdirs();
		File stale = new File(DIR, "log4u_20000101000000.log4u");
		assertTrue(stale.createNewFile() || stale.exists());

		DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// The time is cut to whole seconds because marker names carry no milliseconds:
		// 12:00:00.700 becomes 12:00:00.000, so a marker stamped 12:00:00 still passes setTime >=
		// start.
		long start = System.currentTimeMillis() / 1000 * 1000;
		log4u log = new log4u("127.0.0.1", server.getLocalPort());

		// setServer: stale marker deleted, its own left
		assertFalse(stale.exists());
		String[] fileList = DIR.list();
		assertEquals(1, fileList.length);
		assertTrue(fileList[0], fileList[0].matches("log4u_\\d{14}\\.log4u"));
		// Characters 6 to 19 are the 14 digits after "log4u_".
		long setTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileList[0].substring(6, 20)).getTime();
		assertTrue(setTime >= start && setTime <= System.currentTimeMillis());

		HashMap<String,String> cfgMap = new HashMap<String,String>();
		cfgMap.put("SERVICE_NAME", "billing");
		cfgMap.put("SERVER_ID", "web01");
		cfgMap.put("LIVE_CHECK", "true");
		cfgMap.put("LIVE_AUTO", "true");
		cfgMap.put("LIVE_TIME", "2000");
		long started = System.currentTimeMillis() / 1000 * 1000;
		log.setConfig(cfgMap);

		// first tick at once (stamped at its start), CPU the average that top gave
		server.setSoTimeout(20000);
		DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
		server.receive(packet);
		String STR_CHECK = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
		// A CHECK datagram is "CHECK|service|server|timestamp,cpu", and the CPU value must carry a
		// decimal point.
		Pattern CHECK = Pattern.compile("CHECK\\|billing\\|web01\\|(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d),(\\d+\\.\\d+)");
		Matcher m = CHECK.matcher(STR_CHECK);
		assertTrue(STR_CHECK, m.matches());
		assertTrue(STR_CHECK, log4u.TIMESTAMP.parse(m.group(1)).getTime() - started <= 1000);
		double cpu = Double.parseDouble(m.group(2));
		assertTrue(STR_CHECK, cpu >= 0 && cpu <= 100);

		// stopped and started again: CHECKs are sent again (the tick in flight at the stop is stamped before it)
		log4u.stopLiveCheck();
		// The sleep and the whole-second restarted value let the loop below skip any tick stamped
		// before the restart, such as one in flight at the stop.
		Thread.sleep(1000);
		long restarted = System.currentTimeMillis() / 1000 * 1000;
		log4u.startLiveCheck();
		// Drains CHECKs until one is stamped at or after the restart; each CHECK must still match
		// the format.
		do {
			server.receive(packet);
			STR_CHECK = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
			m = CHECK.matcher(STR_CHECK);
			assertTrue(STR_CHECK, m.matches());
		} while (log4u.TIMESTAMP.parse(m.group(1)).getTime() < restarted);

		// a newer instance replaced the marker: at most the tick in flight still arrives (a tick takes about 6 s)
		assertTrue(new File(DIR, fileList[0]).delete());
		int count = 0;
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				// The timeout shrinks to the time left, floored at 1 ms because setSoTimeout(0)
				// would wait forever.
				server.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				server.receive(packet);
				count++;
			}
		} catch (SocketTimeoutException e) {
		}
		// The timeout exception ends the wait. Any datagram counts, so at most one may arrive
		// after the marker is gone.
		assertTrue("CHECKs after the marker was deleted: " + count, count <= 1);
	}
}
