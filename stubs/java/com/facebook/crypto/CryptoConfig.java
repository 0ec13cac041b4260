// Stand-in for Facebook Conceal's CryptoConfig (the real one's crypto is native Android code).
package com.facebook.crypto;

/**
 * Stands in for Facebook Conceal's {@code com.facebook.crypto.CryptoConfig} (whose crypto is native
 * Android code): the key size of the AES key that the key chain keeps.
 */
public enum CryptoConfig {
    KEY_256(32);

    public final int keyLength;

    CryptoConfig(int keyLength) {
        this.keyLength = keyLength;
    }
}
