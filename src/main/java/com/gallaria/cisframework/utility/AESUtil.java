/*
 * Decrypts Base64-encoded AES ciphertext in CBC mode with PKCS5 padding, using a Base64-encoded
 * key and IV. Class initialization loads the CISTool native library so that the native aesDecrypt
 * entry point can bind.
 */
package com.gallaria.cisframework.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    static {
		System.loadLibrary("CISTool");
    }

	public static native byte[] aesDecrypt(String con);

	public static byte[] decryptContent( String keyStr, String ivStr, String content) throws Exception{
        byte[] key = Base64.decode(keyStr, Base64.DEFAULT);
		byte[] iv = Base64.decode(ivStr, Base64.DEFAULT);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // Init throws if the decoded key is not a valid AES length or the IV is not 16 bytes long.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] decipherContent = Base64.decode(content, Base64.DEFAULT);
		return cipher.doFinal(decipherContent);
	}
}
