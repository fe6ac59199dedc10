/*
 * Keeps downloaded texts as files in a "json" folder under the given folder, each named by the MD5
 * of its key. The same key therefore always maps to the same file, and a later put overwrites it.
 * Read and write failures are only logged; a failed read returns null, as for a missing entry.
 */
package se.ixdazo.sportbladet.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import se.ixdazo.android.util.Logger;

/**
 * A file cache of downloaded texts, one file a URL, in the app's cache folder.
 */
public class Cache {

	private static final Logger log = Logger.getLogger();

	private final File dir;

	private Cache(File dir) {
		this.dir = dir;
	}

	public static Cache getCacheForDir(File dir) {
		return new Cache(new File(dir, "json"));
	}

	/** The stored text for the key, or null when none is stored. */
	String get(String key) {
		File file = fileFor(key);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return JSONFetcher.readString(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.warn(e, "Failed to read cached %s", key);
			return null;
		}
	}

	void put(String key, String value) {
		// Creates the folder on each write, as it may not exist yet.
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(fileFor(key));
			try {
				out.write(value.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			log.warn(e, "Failed to cache %s", key);
		}
	}

	private File fileFor(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// "%032x" pads with leading zeros, so every name has 32 hex digits even when the
			// digest starts with zero bytes. Sign 1 keeps the BigInteger positive.
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
