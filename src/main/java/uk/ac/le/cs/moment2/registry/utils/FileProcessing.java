package uk.ac.le.cs.moment2.registry.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Static helpers that read and write Eclipse workspace files as text or bytes.
 */
public class FileProcessing {

	/**
	 * Get the contents of a file as string.
	 * 
	 * @param fichero
	 * @return
	 * @throws CoreException
	 * @throws IOException
	 */
	static public String getFileContents(IFile fichero) throws CoreException,
			IOException {
		BufferedReader fuente = null;
		// Bytes are decoded with the platform default charset, since no charset is given.
		fuente = new BufferedReader(new InputStreamReader(fichero.getContents()));
		String resultado = "";
		String linea = null;
		while ((linea = fuente.readLine()) != null) {
			// Every line gets a leading "\n", so a file holding "a\nb" yields "\na\nb", and an
			// empty file yields "". Original line terminators, including "\r\n", become "\n".
			resultado = resultado + "\n" + linea;
		}
		fuente.close();

		return resultado;
	}
	
	
	/**
	 * Set the contents of a file. If the file already exists it is overriden,
	 * if not it is created.
	 * 
	 * @param fichero
	 * @param output
	 * @throws CoreException
	 * @throws IOException
	 */
	public static void setFileContents(IFile fichero, ByteArrayOutputStream output, IProgressMonitor monitor)
			throws CoreException, IOException {

		if (!fichero.exists()) {

			// force is true, so the file is written even if the workspace is out of sync with the
			// file system.
			fichero.create(new ByteArrayInputStream(output.toByteArray()), true,
					monitor);

		} else {

			// The previous contents are kept in the local history because keepHistory is true.
			fichero.setContents(new ByteArrayInputStream(output.toByteArray()), true,
					true, monitor);
		}
	}
	public static void setFileContents(IFile fichero, String output, IProgressMonitor monitor)
	throws CoreException, IOException {
		
		if (!fichero.exists()) {
			
			// The string is encoded with the platform default charset.
			fichero.create(new ByteArrayInputStream(output.getBytes()), true,
					monitor);
			
		} else {
			
			fichero.setContents(new ByteArrayInputStream(output.getBytes()),
					true, true, monitor);
		}
	}
}
