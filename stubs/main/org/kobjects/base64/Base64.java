package org.kobjects.base64;

/**
 * Stand-in for the kobjects Base64 encoder, which no registry serves: the one member CryptoUtils
 * calls, handed on to the JDK's standard encoder.
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
