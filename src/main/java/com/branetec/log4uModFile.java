package com.branetec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class log4uModFile {

	/**
	 * @info Create Make File (Clean Up Start)
	 * @param fileName
	 * @return Success(true) / Fail(false)
	 */
	protected boolean createFile(String fileName) {
		// Files live under the fixed /log4u directory, named log4u_<name>.log4u, which is the name
		// existFile looks for.
		File DIR = new File("/log4u");

		try {
			if(!DIR.exists()) DIR.mkdirs();
			{
				BufferedWriter out = new BufferedWriter(new FileWriter("/log4u/log4u_"+fileName+".log4u"));
				out.write("MAKE:"+fileName);
				out.newLine();
				out.flush();
				out.close();
				out = null;
			}
		} catch(IOException E) {
			return false;
		} finally {
			DIR = null;
		}

		return true;
	}
	
	/**
	 * @info delete files (Clean Up Finish)
	 * @param extName
	 * @return deleteCnt
	 */
	protected int deleteFile(String extName) {
		int rtn = 0;
		File DIR = new File("/log4u");

		if(!DIR.exists()) return rtn;
		
		// list() returns null when /log4u is not a directory.
		String[] fileList = DIR.list();
		DIR = null;
		
		for(int i=0; i < fileList.length; i++) {
			// Matches ".ext" anywhere after the first character, not only at the end. The count
			// rises even if delete fails.
			if (fileList[i].indexOf("."+extName) > 0) {
				File delFile = new File("/log4u/"+fileList[i]);
				delFile.delete();
				delFile = null;
				rtn++;
			}
		}
		
		fileList = null;

		return rtn;
	}
	
	/**
	 * @info File Exist Check return Success(true) / Fail(false)
	 * @param fileName
	 * @return Success(true) / Fail(false)
	 */
	protected boolean existFile(String fileName) {
		boolean rtn = false;
		File makeFile = new File("/log4u/log4u_"+fileName+".log4u");
		
		rtn = makeFile.exists();
		makeFile = null;
		return rtn;
	}
}
