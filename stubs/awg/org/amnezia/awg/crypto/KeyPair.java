// Stand-in for the AmneziaWG library's KeyPair (the library is not available here): an X25519 key
// pair, the public key derived from the private one with the JDK's XDH (X25519(private, 9)).
package org.amnezia.awg.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import javax.crypto.KeyAgreement;

public class KeyPair {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Key privateKey;
    private final Key publicKey;

    public KeyPair() {
        this(generatePrivateKey());
    }

    public KeyPair(Key privateKey) {
        this.privateKey = privateKey;
        this.publicKey = x25519(privateKey.getBytes(), basePoint());
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    public Key getPublicKey() {
        return publicKey;
    }

    private static Key generatePrivateKey() {
        byte[] k = new byte[Key.LENGTH];
        RANDOM.nextBytes(k);
        // clamped as a Curve25519 scalar
        k[0] &= (byte) 248;
        k[31] &= 127;
        k[31] |= 64;
        try {
            return Key.fromBytes(k);
        } catch (KeyFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] basePoint() {
        byte[] u = new byte[Key.LENGTH];
        u[0] = 9;
        return u;
    }

    /** X25519(scalar, u) with the JDK's provider; both little-endian 32 bytes as in RFC 7748. */
    static Key x25519(byte[] scalar, byte[] u) {
        try {
            KeyFactory kf = factory();
            PrivateKey priv = kf.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, scalar));
            byte[] be = new byte[u.length];
            for (int i = 0; i < u.length; i++) be[i] = u[u.length - 1 - i];
            be[0] &= 127;
            PublicKey pub = kf.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, be)));
            KeyAgreement ka = agreement();
            ka.init(priv);
            ka.doPhase(pub, true);
            return Key.fromBytes(ka.generateSecret());
        } catch (Exception e) {
            throw new IllegalStateException("X25519 failed", e);
        }
    }

    // The JDK's own provider first: under Robolectric another provider may come first in the list.
    private static KeyFactory factory() throws Exception {
        try {
            return KeyFactory.getInstance("XDH", "SunEC");
        } catch (Exception e) {
            return KeyFactory.getInstance("XDH");
        }
    }

    private static KeyAgreement agreement() throws Exception {
        try {
            return KeyAgreement.getInstance("XDH", "SunEC");
        } catch (Exception e) {
            return KeyAgreement.getInstance("XDH");
        }
    }
}
