// Stand-in for Facebook Conceal's Entity (the real one's crypto is native Android code).
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for Facebook Conceal's {@code com.facebook.crypto.Entity}: names what is encrypted; its
 * bytes are bound to the cipher text as associated data, so decrypting under another entity fails.
 */
public final class Entity {
    private final byte[] bytes;

    private Entity(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Entity create(String name) {
        return new Entity(name.getBytes(StandardCharsets.UTF_8));
    }

    byte[] getBytes() {
        return bytes.clone();
    }
}
