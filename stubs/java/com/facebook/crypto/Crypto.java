// Stand-in for Facebook Conceal's Crypto (the real one's crypto is native Android code).
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for Facebook Conceal's {@code com.facebook.crypto.Crypto}: AES-GCM through javax.crypto
 * with the key chain's key; the output is the 12-byte IV followed by the cipher text and its tag,
 * and the entity is the associated data.
 */
public final class Crypto {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SharedPrefsBackedKeyChain keyChain;
    private final SecureRandom random = new SecureRandom();

    public Crypto(SharedPrefsBackedKeyChain keyChain) {
        this.keyChain = keyChain;
    }

    public byte[] encrypt(byte[] plainText, Entity entity) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyChain.getCipherKey(), "AES"), new GCMParameterSpec(TAG_BITS, iv));
        cipher.updateAAD(entity.getBytes());
        byte[] sealed = cipher.doFinal(plainText);
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    public byte[] decrypt(byte[] cipherText, Entity entity) throws GeneralSecurityException {
        if (cipherText.length < IV_LENGTH) {
            throw new GeneralSecurityException("Cipher text too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
                new GCMParameterSpec(TAG_BITS, cipherText, 0, IV_LENGTH));
        cipher.updateAAD(entity.getBytes());
        return cipher.doFinal(cipherText, IV_LENGTH, cipherText.length - IV_LENGTH);
    }
}
