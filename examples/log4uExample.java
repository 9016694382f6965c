import java.util.HashMap;

import com.branetec.log4u;

/**
 * [ log4u example ] an application's part: sends three log lines and runs the live check for about 15 s
 * usage: log4uExample <port of the log4u server on 127.0.0.1>
 */
public class log4uExample {
	public static void main(String[] args) throws InterruptedException {
		// args[0] is required; without it this throws before anything is sent.
		log4u log = new log4u("127.0.0.1", Integer.parseInt(args[0]));

		HashMap<String,String> cfgMap = new HashMap<String,String>();
		cfgMap.put("SERVICE_NAME", "billing");
		cfgMap.put("SERVER_ID", "web01");
		cfgMap.put("KEY", "0123456789abcdef");
		cfgMap.put("CLASS_NAME", "true");
		cfgMap.put("LINE_NUM", "true");
		cfgMap.put("LIVE_CHECK", "true");
		cfgMap.put("LIVE_AUTO", "true");
		cfgMap.put("LIVE_TIME", "1000");
		log.setConfig(cfgMap);

		log.send("invoice 42 created");
		log.send("ERR", "payment gateway timeout");
		log.send("MSG", "nightly batch done");

		// Keeps the process alive about 15 s so the live check enabled by LIVE_CHECK and LIVE_AUTO
		// keeps sending CHECKs.
		Thread.sleep(15000);
		log4u.stopLiveCheck();
	}
}
