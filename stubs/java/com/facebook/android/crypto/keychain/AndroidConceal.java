// Stand-in for Facebook Conceal's AndroidConceal (the real one's crypto is native Android code).
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;

/**
 * Stands in for Facebook Conceal's {@code AndroidConceal}: the entry point that makes a
 * {@link Crypto} over a key chain.
 */
public final class AndroidConceal {
    private static final AndroidConceal INSTANCE = new AndroidConceal();

    private AndroidConceal() {
    }

    public static AndroidConceal get() {
        return INSTANCE;
    }

    public Crypto createDefaultCrypto(SharedPrefsBackedKeyChain keyChain) {
        return new Crypto(keyChain);
    }
}
