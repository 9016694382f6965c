/*
 * Measures total CPU load by running an operating-system command and parsing its text output.
 * cpuUsage picks a Windows or Linux routine from the OS name given at construction. That routine
 * stores the figure as a string under LoadPercentage in CPU_INFO, and cpuUsage returns it. Each
 * routine starts a process through the static Runtime, then in finally closes the streams,
 * destroys the process and nulls both static fields, so the Runtime must be fetched again before
 * the next measurement.
 */
package com.branetec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class log4uModCPUusage {
	/**
	 * Values stay in this map across calls on the same instance; log4uModSystemInfo builds a new
	 * instance for each reading.
	 */
	private HashMap<String, String> CPU_INFO = new HashMap<String, String>();
	private String OS_NAME;
	/**
	 * These fields are static, so every instance shares them, and each platform routine sets both
	 * to null when it finishes.
	 */
	private static Runtime oRuntime = null;
	private static Process oProcess = null;
	
	protected log4uModCPUusage(String osName) {
		OS_NAME = osName;
		oRuntime = Runtime.getRuntime();
	}
	
	/**
	 * @Info : return CPU(%) Total average
	 * @return Cpu Usage(%)
	 */
	protected String cpuUsage() {
		// The previous measurement's finally block left oRuntime null, so without this step exec
		// would be called on null.
		if(oRuntime == null) oRuntime = Runtime.getRuntime();
		
	    // Matching ignores case and looks for substrings, so "Windows 10" takes the typeperf path.
	    // Any other OS name runs nothing, leaves CPU_INFO empty and yields "0".
	    if(OS_NAME.toLowerCase().indexOf("window") >= 0 ) {
	    	cpuUsage4Windows();
	    } else if(OS_NAME.toLowerCase().indexOf("linux") >= 0 ) {
	    	cpuUsage4Linux();
	    }
	    
		if(CPU_INFO.isEmpty()) return "0";
		
		if(CPU_INFO.get("LoadPercentage").isEmpty()) return "0";

		return CPU_INFO.get("LoadPercentage"); 
	}
	
	/**
	 * @Info : stores CPU(%) Total average as LoadPercentage in CPU_INFO
	 */
	protected void cpuUsage4Linux() {
		// ⚡ TOP명령을 사용할 경우 한번이 아닌 2~3번을 실행하여 평균을 구해야 정확도를 가질수 있다
		String[] Command = {"/bin/bash", "-c", "top -b -n 3 | grep Cpu"};
		
		try {
			oProcess = oRuntime.exec(Command); 

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(oProcess.getInputStream()));
			
			String strInput;
			String[] strTemp;
			String[] strInfo;
			
			double cpuAvg = 0; 
			
			// Each grep line looks like "%Cpu(s):  2.3 us,  0.7 sy, ...". The text after the colon
			// is cut at the first comma to " 2.3 us", then split on % or "us" to leave the
			// user-time figure.
			while ((strInput = stdInput.readLine()) != null) {
				strTemp = strInput.split(":");
				//[echo][ us][ sy][ ni][ id][ wa][ hi][ st]
				strInfo = strTemp[1].split("\\,");
				strTemp = strInfo[0].split("\\%|us");
				// Sums user time over the samples: readings 2.3, 1.0 and 0.7 total 4.0, which is
				// divided by 3 to store "1.3333333333333333".
				cpuAvg += Double.parseDouble(strTemp[0].trim());
			}
			
			// ⚡ TOP명령판단은 2~3번의 평균을 구한다.
			CPU_INFO.put("LoadPercentage", Double.toString(cpuAvg/3));

			strInput = null;
			strTemp = null;
			strInfo = null;
			stdInput = null;
		} catch (Exception e) {
			// Any process or parse failure records the message and falls back to "0", so cpuUsage
			// still returns a number.
			CPU_INFO.put("Exception : ",e.getMessage());
			CPU_INFO.put("LoadPercentage", "0");
		} finally {
			try {
				oProcess.getInputStream().close();
				oProcess.getOutputStream().close();
				oProcess.getErrorStream().close();
			} catch (IOException e) {
				
			}

			oProcess.destroy();
			oRuntime.freeMemory();
			oProcess = null;
			oRuntime = null;
		}
		Command = null;
	}

	/**
	 * @Info : stores CPU(%) as LoadPercentage in CPU_INFO (typeperf)
	 */
	protected void cpuUsage4Windows() {
		// With -sc 1, typeperf takes a single sample and prints CSV: a header row whose second
		// column names the counter (and contains %), then data rows whose second column is the
		// quoted value.
		String[] Command = {"cmd", "/c", "typeperf \"\\processor(_total)\\% processor time\" -sc 1"};
		try {
			oProcess = oRuntime.exec(Command); 

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(oProcess.getInputStream()));
			String strInput;
			String[] strTemp;
			
			while ((strInput = stdInput.readLine()) != null) {
				strTemp = strInput.split("\\,");
				// Skips blank and single-column lines. The % test rejects the header, so the first
				// data row's value is stored with its quotes stripped.
				if(strTemp.length > 1) {
					if(strTemp[1].indexOf("%") < 0 ) {
						CPU_INFO.put("LoadPercentage",strTemp[1].replaceAll("\"", ""));
						break;
					}
				}
			}
  		} catch (IOException e) {
  			CPU_INFO.put("LoadPercentage", "0");
		}finally {
			try {
				oProcess.getInputStream().close();
				oProcess.getOutputStream().close();
				oProcess.getErrorStream().close();
			} catch (IOException e) {
				
			}			

			oProcess.destroy();
			oRuntime.freeMemory();
			oProcess = null;
			oRuntime = null;
		}
		Command = null;
	}

	/**
	 * @Info : stores Win32_Processor properties and LoadPercentage in CPU_INFO (PowerShell)
	 * @param type (unused)
	 */
	protected void cpuUsage4Windows(int type) {
		String[] Command = {"cmd", "/c", "PowerShell", "Get-WmiObject -class Win32_Processor"};
		try {
			oProcess = oRuntime.exec(Command); 

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(oProcess.getInputStream()));
			String strInput;
			String[] strTemp;
			String strLastInput = "";
			
			while ((strInput = stdInput.readLine()) != null) {
				if(strInput.length() > 0) {
					// A line with a colon starts a property whose value is the text after the
					// first colon. A line without one continues the last property's value.
					if(strInput.indexOf((":")) >= 0 ) {
						strTemp = strInput.split("\\:");
						CPU_INFO.put(strTemp[0].trim(), strTemp[1].trim());
						strLastInput = strTemp[0].trim();
					} else {
						// continuation line of the previous property
						CPU_INFO.put(strLastInput, CPU_INFO.get(strLastInput)+strInput.trim());
					}
				}
				
				// Reading stops at LoadPercentage, which is stored under that key, or at
				// VoltageCaps if no load line came first.
				if(strInput.indexOf("LoadPercentage") >= 0 ) {
					strTemp = strInput.split("\\:");
					CPU_INFO.put("LoadPercentage", strTemp[1].trim());
					break;
				} else if(strInput.indexOf("VoltageCaps") >= 0 ) {
					break;
				}
			}
  		} catch (Exception e) {
  			CPU_INFO.put("LoadPercentage", "0");
		}finally {
			try {
				oProcess.getInputStream().close();
				oProcess.getOutputStream().close();
				oProcess.getErrorStream().close();
			} catch (IOException e) {
				
			}			

			oProcess.destroy();
			oRuntime.freeMemory();
			oProcess = null;
			oRuntime = null;
		}
		Command = null;
	}	
}
