/*
 * Checks AESUtil, RSAUtil and SystemProperties against data made with the JDK's own crypto, so
 * each utility is tested against a standard implementation rather than against itself. Keys, IVs,
 * signatures and ciphertext are passed as Base64 strings from android.util.Base64, which
 * Robolectric supplies on the JVM. Each test builds its own data.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import android.util.Base64;

import com.gallaria.cisframework.utility.AESUtil;
import com.gallaria.cisframework.utility.RSAUtil;
import com.gallaria.cisframework.utility.SystemProperties;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crypto and system utilities, called directly as their callers do. AESUtil and RSAUtil load
 * the CISTool library, which a JVM lets one class loader load: these tests share one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * NO_WRAP gives a single line with no trailing newline, so the strings hold only Base64
     * characters.
     */
    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Test
    public void aesDecryptsWithTheRightKeyOnly() throws Exception {
        // 32 ASCII bytes make an AES-256 key, and the 16-byte IV is one AES block.
        byte[] key = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The 12-byte JSON gets 4 bytes of PKCS5 padding and encrypts to one 16-byte block.
        String content = base64(cipher.doFinal("{\"gems\":100}".getBytes(StandardCharsets.UTF_8)));

        assertArrayEquals("{\"gems\":100}".getBytes(StandardCharsets.UTF_8), AESUtil.decryptContent(base64(key), base64(iv), content));
        // The wrong key is the right one with its halves swapped, and the test passes only if
        // decryptContent throws instead of returning bytes.
        try {
            AESUtil.decryptContent(base64("abcdef0123456789abcdef0123456789".getBytes(StandardCharsets.US_ASCII)), base64(iv), content);
            fail("decrypted with a wrong key");
        } catch (Exception expected) {
        }
    }

    @Test
    public void rsaVerifiesSha256Signatures() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String receipt = "{\"orderId\":\"GPA.3301-1\"}";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(receipt.getBytes());
        String signature = base64(signer.sign());
        // getEncoded gives the X.509 SubjectPublicKeyInfo form, so rsaVerifyContent receives a
        // Base64 X.509 public key.
        String publicKey = base64(pair.getPublic().getEncoded());

        assertTrue(RSAUtil.rsaVerifyContent(publicKey, signature, receipt));
        // Only the last digit of the order id differs, which is enough to make the signature fail
        // to match.
        assertFalse(RSAUtil.rsaVerifyContent(publicKey, signature, "{\"orderId\":\"GPA.3301-2\"}"));
        // A signature that is not Base64 must give false, not an exception.
        assertFalse(RSAUtil.create(publicKey).verify("not base64 !", receipt));
    }

    @Test
    public void systemPropertiesGivesKnownValuesAndEmptyOtherwise() {
        SystemProperties properties = SystemProperties.getInstance();
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), properties.get("ro.build.version.sdk"));
        // An unknown key and a null key both give the empty string, not null.
        assertEquals("", properties.get("cis.no.such.property"));
        assertEquals("", properties.get(null));
    }
}
