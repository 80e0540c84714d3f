package uk.ac.le.cs.moment2.registry.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;

/**
 * Static helpers that read a stream as text and write text to a file of the file system.
 */
public class StreamProcessing {

	/**
	 * Reads the rest of the stream as text in the platform default charset. The stream is left
	 * open.
	 */
	public static String inputStreamAsString(InputStream stream) throws IOException {
		return new String(stream.readAllBytes());
	}

	/**
	 * Creates the file, or replaces its contents, with the text in the platform default charset.
	 */
	public static void createFile(IPath path, String contents) throws IOException {
		FileOutputStream out = new FileOutputStream(path.toOSString());
		out.write(contents.getBytes());
		out.close();
	}
}
