/*
 * Computes SHA-1 digests of byte arrays and turns them into lowercase hex strings, through a
 * stateless singleton.
 */
package app.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

public final class Sha1Hasher {

	public static final Sha1Hasher instance = new Sha1Hasher();

	@NotNull
	public final String sha1(@NotNull byte[] bytes) throws NoSuchAlgorithmException {
		// Throws NoSuchAlgorithmException if no provider has this algorithm name. The 20-byte
		// digest becomes 40 hex characters.
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		byte[] result = messageDigest.digest(bytes);
		return bytesToHex(result);
	}

	// Lowercase hex, two characters per byte
	@NotNull
	public final String bytesToHex(@NotNull byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (byte b : bytes) {
			// Masking after the shift removes the sign-extension bits, so a negative byte such as
			// 0xA0 still gives a high nibble of 10.
			int halfbyte = b >>> 4 & 0xf;
			int two_halfs = 0;
			// Runs twice per byte, high nibble first and then low nibble. For 0x3f this appends
			// '3' and then 'f'.
			do {
				if (halfbyte >= 0 && halfbyte <= 9) {
					buf.append((char) ('0' + halfbyte));
				} else {
					buf.append((char) ('a' + (halfbyte - (byte) 10)));
				}
				halfbyte = b & 0xf;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
}
