package garmetix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses serializable objects into bytes to send them to the clients, and back.
 */
public class Compressor {

	/**
	 * Serializes an object and compresses it with GZIP.
	 * @param o serializable object
	 * @return the compressed bytes
	 * @throws IllegalArgumentException if the object can not be serialized
	 */
	public static byte[] compress_1(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
			try {
				out.writeObject(o);
			} finally {
				// The stream must be closed before toByteArray, because GZIP writes its trailer
				// only on close. Without the trailer the bytes cannot be decompressed.
				out.close();
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("The object can not be compressed", e);
		}
	}

	/**
	 * Decompresses bytes made by {@link #compress_1(Object)} and deserializes the object.
	 * @param b compressed bytes
	 * @return the object
	 * @throws IllegalArgumentException if the bytes do not hold a compressed object
	 */
	public static Object decompress_1(byte[] b) {
		try {
			// The GZIP header is read here, so empty or non-GZIP input already fails on this line.
			// Every IOException, and an unknown class, becomes IllegalArgumentException.
			ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(b)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("The bytes can not be decompressed", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("The bytes can not be decompressed", e);
		}
	}
}
