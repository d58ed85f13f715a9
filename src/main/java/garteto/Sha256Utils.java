/*
 * Returns the 32-byte SHA-256 digest of the given bytes, or null if the digest cannot be created;
 * ApiClient Base64-encodes it for the hash header.
 */
package garteto;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class Sha256Utils {
	
	public static byte[] sha256 (byte[] xml) {
		Security.addProvider(new BouncyCastleProvider());
		byte[] result = null;
		String algorithm = "SHA-256";
		
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			digest.reset();
			result = digest.digest(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
