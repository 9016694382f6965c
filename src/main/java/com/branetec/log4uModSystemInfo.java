/*
 * Captures the operating system's name, architecture, version and processor count once, at
 * construction, from the platform MXBean. Each getCPUusage call builds a fresh log4uModCPUusage
 * for that OS name to take a new CPU reading.
 */
package com.branetec;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

public class log4uModSystemInfo {
	private String OS_NAME;
	private String OS_ARCH;
	private String OS_VERSION;
	private int OS_AVAILABLE_PROCESSORS;
	
	protected log4uModSystemInfo() {
		OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

		OS_NAME = osBean.getName();
		OS_ARCH = osBean.getArch();
		OS_VERSION = osBean.getVersion();
		OS_AVAILABLE_PROCESSORS = osBean.getAvailableProcessors();
		osBean = null;
	}
	
	
	
	protected String getCPUusage() {
		String cpuUsage = "0";
		
		// A new instance is made on each call, so CPU_INFO starts empty every time.
		log4uModCPUusage CPU = new log4uModCPUusage(OS_NAME);
		cpuUsage = CPU.cpuUsage();
		
		CPU = null;
				
		return cpuUsage;
	}
	
	protected String getOS_NAME() { return OS_NAME; }
	protected String getOS_ARCH() { return OS_ARCH; }
	protected String getOS_VERSION() { return OS_VERSION; }
	protected int getOS_AVAILABLE_PROCESSORS() { return OS_AVAILABLE_PROCESSORS; }
}
