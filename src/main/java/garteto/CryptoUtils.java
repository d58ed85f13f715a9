/*
 * Provides the request encryption ApiClient uses: a random 128-bit AES key, AES encryption of the
 * body with PKCS7 padding returned as Base64, and RSA PKCS#1 encryption of that key with the
 * public key of a certificate read from the app's assets. The Bouncy Castle provider is registered
 * when the class loads, so the "BC" cipher lookup can find it.
 */
package garteto;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.kobjects.base64.Base64;

public final class CryptoUtils {
	
	static {
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * Returns the raw key bytes, 16 for a 128-bit key.
	 */
	public static byte[] generateAesKey () throws NoSuchAlgorithmException {
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		keyGen.init(128);
		SecretKey aeskey = keyGen.generateKey();
		return aeskey.getEncoded();
	}
	
	public static String aesEncrypt (byte[] aeskey, byte[] input) {
		
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new AESEngine(), new PKCS7Padding());
		
		cipher.init(true, new KeyParameter(aeskey));
		
		// The size includes the padding: 20 input bytes give 32, and exactly 16 also give 32,
		// because PKCS7 always adds at least one byte.
		byte[] rv = new byte[cipher.getOutputSize(input.length)];
		
		int tam = cipher.processBytes(input, 0, input.length, rv, 0);
		int finalLength = 0;
		
		try {
			// doFinal writes the padded last block after the tam bytes already produced; the two
			// counts add up to the ciphertext length copied below.
			finalLength = cipher.doFinal(rv, tam);
		} catch (CryptoException ce) {
		}
		
		byte[] result = new byte[tam + finalLength];
		
		System.arraycopy(rv, 0, result, 0, result.length);
		String result_base64 = Base64.encode(result);
		// Any CRLF breaks are removed, so the text is one line, as a header value or body needs.
		return result_base64.replace("\r\n", "");
	}
	
	public static String rsaEncrypt (byte[] aeskey, Context context) {
		String result_base64 = null;
		SecureRandom random = new SecureRandom();
		
		try {
			Security.addProvider(new BouncyCastleProvider());
			Cipher ek = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
			
			// The certificate is read on every call, and only its RSA public key is used.
			InputStream ins = context.getAssets().open("eldevex_public_production.cer");
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate certificate = (X509Certificate) cf.generateCertificate(ins);
			ins.close();
			RSAPublicKey rsaPublicKey = (RSAPublicKey) certificate.getPublicKey();
			ek.init(Cipher.ENCRYPT_MODE, rsaPublicKey, random);
			
			byte[] ekBytes = ek.doFinal(aeskey);
			result_base64 = Base64.encode(ekBytes);
			result_base64 = result_base64.replace("\r\n", "");
		} catch (IOException e) {
			System.out.println("IOException:" + e);
			e.printStackTrace();
		} catch (CertificateException e) {
			System.out.println("CertificateException:" + e);
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException:" + e);
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			e.printStackTrace();
		}
		
		// Null if any step threw, since exceptions are printed rather than rethrown.
		return result_base64;
	}
	
}
