/*
 * Static file helpers: write a string to a file, copy one file to another path, and close streams
 * while logging rather than throwing close errors. copyFile creates the destination's parent
 * directories as needed and logs any failure instead of reporting it to the caller.
 */
package com.rendavan.iannotate.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FileUtils {

	private static final String LOG_TAG = FileUtils.class.getSimpleName();

	public static void writeText(String result, File resultFile)
			throws FileNotFoundException {
		// PrintWriter creates or truncates the file and swallows write errors, so only a missing
		// or unopenable path throws.
		PrintWriter writer = new PrintWriter(resultFile.getPath());
		writer.print(result);
		writer.close();
	}

	public static void copyFile(String sourceLocation, String destLocation) {
		// Keeps everything up to and including the last '/', e.g. "/a/b/c.pdf" gives "/a/b/"; a
		// path with no '/' gives "".
		String dirPath = destLocation.substring(0,
				destLocation.lastIndexOf("/") + 1);
		InputStream in = null;
		OutputStream out = null;
		
		try {
			/* Check if the directory is there, and create if not */
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			in = new FileInputStream(sourceLocation);
			out = new FileOutputStream(destLocation);

			// Copies in 1024-byte chunks, writing only the len bytes the last read returned, until
			// read reports -1 at end of stream.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();

			out.flush();
			out.close();
		} catch (FileNotFoundException fe) {
			DebugLog.exception();
		} catch (Exception e) {
			DebugLog.exception();
		} finally {
			// Closes again here so both streams are released when copying throws midway; closing a
			// stream that is already closed has no effect.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				DebugLog.exception();
			}
		}
	}

}
