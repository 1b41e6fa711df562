/*
 * Computes a file's MD5 by streaming it through a MessageDigest in 8 KB reads, then turns the
 * digest into hex text.
 */
package com.raldanex.ovoweb.phpHost.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums of downloaded or bundled files.
 */
public class FileChecksums {
	/**
	 * @return the MD5 of the file, as 32 lowercase hex digits
	 */
	public static String compute(File file) throws IOException {
		try (InputStream input = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];

			for (int read; (read = input.read(buffer)) != -1; ) {
				digest.update(buffer, 0, read);
			}

			StringBuilder hex = new StringBuilder();
			// Each byte becomes two zero-padded digits: a byte of 10 gives "0a" and a byte of -1
			// gives "ff", so the 16-byte digest gives 32 characters.
			for (byte b : digest.digest()) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
