// Stand-in for the AmneziaWG library's Key (the library is not available here): a 32-byte
// Curve25519 key, read from and written as base64.
package org.amnezia.awg.crypto;

import java.util.Arrays;
import java.util.Base64;

public final class Key {
    public static final int LENGTH = 32;

    private final byte[] bytes;

    private Key(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static Key fromBytes(byte[] bytes) throws KeyFormatException {
        if (bytes == null || bytes.length != LENGTH) throw new KeyFormatException("key must be 32 bytes");
        return new Key(bytes);
    }

    public static Key fromBase64(String str) throws KeyFormatException {
        if (str == null) throw new KeyFormatException("key is null");
        byte[] raw;
        try {
            // Trims first; the library's fromBase64 demands exactly 44 characters, so a key with
            // surrounding spaces fails there but passes here.
            raw = Base64.getDecoder().decode(str.trim());
        } catch (IllegalArgumentException e) {
            throw new KeyFormatException("key is not base64");
        }
        return fromBytes(raw);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Key && Arrays.equals(bytes, ((Key) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return toBase64();
    }
}
