/*
 * Checks SHA256withRSA signatures against a Base64-encoded X.509 RSA public key. create parses the
 * key and builds a Signature ready to verify, then wraps it in an instance whose verify methods
 * check data against a signature. Loading the CISTool library at class initialization lets the
 * native rsaVerify bind.
 */
package com.gallaria.cisframework.utility;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtil {
    static {
		System.loadLibrary("CISTool");
    }

    public static native boolean rsaVerify(String confirmDataStr, String signatureStr);

	/**
	 * Set only by create, already initialized for verification with the parsed public key.
	 */
	private Signature m_signature;

	public static boolean rsaVerifyContent( String publicKey, String signatureStr, String confirmDataStr) {
		RSAUtil rsa = create(publicKey);
		return rsa.verify(signatureStr, confirmDataStr);
	}

	/**
	 * Returns null when the key cannot be parsed or the Signature cannot be created or
	 * initialized.
	 */
	public static RSAUtil create(String publicKey) {
		PublicKey key = getPublicKey(publicKey);
		if( key == null )
			return null;
		try {
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(key);
			RSAUtil rsa = new RSAUtil();
			rsa.m_signature = sig;
			return rsa;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Any failure, such as malformed Base64, yields false. The data is encoded with the platform
	 * default charset, so the signer must have used the same bytes.
	 */
	public boolean verify(String signatureStr, String confirmDataStr) {
		try {
			byte[] signature = Base64.decode(signatureStr, Base64.NO_WRAP);
			byte[] data = confirmDataStr.getBytes();
			return verify(signature, data);
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Calling verify resets the Signature, so the same instance can check another signature
	 * afterwards.
	 */
	public boolean verify(byte[] signature, byte[] data) {
		try {
			m_signature.update(data);
			return m_signature.verify(signature);
		}
		catch (SignatureException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	private static PublicKey getPublicKey(String publicKey) {
		byte[] keyBytes = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
		return getPublicKey(keyBytes);
	}

	public static PublicKey getPublicKey(byte[] keyBytes) {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
			return null;
        }
    }

}
