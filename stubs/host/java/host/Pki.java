package host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;

/**
 * Part of the stand-ins for the eUICC chip and the SM-DP+/SM-DS servers: reads their
 * certificates and keys (PEM files in stubs/host/, made once with openssl) and makes the ECDSA
 * signatures and one-time keys of SGP.22. Nothing here checks a signature.
 */
final class Pki {
    private Pki() {
    }

    private static byte[] pem(String file) {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/host", file)), StandardCharsets.US_ASCII);
            String body = text.substring(text.indexOf("-----BEGIN"));
            body = body.substring(body.indexOf('\n'), body.indexOf("-----END"));
            return Base64.getMimeDecoder().decode(body);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in key file missing", e);
        }
    }

    /** The DER encoding of a certificate file. */
    static byte[] certificate(String file) {
        return pem(file);
    }

    static PrivateKey key(String file) {
        try {
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pem(file)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature as SGP.22 carries it: r and s, 32 bytes each. */
    static byte[] sign(PrivateKey key, byte[]... data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSAinP1363Format");
            signature.initSign(key);
            signature.update(Tlv.cat(data));
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh one-time P-256 public key as an uncompressed point. */
    static byte[] oneTimeKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            ECPublicKey key = (ECPublicKey) generator.generateKeyPair().getPublic();
            return Tlv.cat(new byte[]{4}, fixed(key.getW().getAffineX()), fixed(key.getW().getAffineY()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] fixed(BigInteger n) {
        byte[] b = n.toByteArray();
        byte[] out = new byte[32];
        int length = Math.min(b.length, 32);
        System.arraycopy(b, b.length - length, out, 32 - length, length);
        return out;
    }

    private static X509Certificate parse(byte[] der) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** The subject key identifier of a certificate: the CI key id of SGP.22. */
    static byte[] keyId(byte[] certificate) {
        try {
            byte[] extension = parse(certificate).getExtensionValue("2.5.29.14");
            return Tlv.parse(Tlv.parse(extension).value).value;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The DER value of the first registeredID in a certificate's subject alternative names, or null. */
    static byte[] registeredId(byte[] certificate) {
        try {
            if (parse(certificate).getSubjectAlternativeNames() != null) {
                for (List<?> name : parse(certificate).getSubjectAlternativeNames()) {
                    if ((Integer) name.get(0) == 8) {
                        return oid((String) name.get(1));
                    }
                }
            }
            return null;
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        byte[] out = new byte[0];
        for (int i = 1; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40L * Long.parseLong(arcs[0]) : 0);
            byte[] part = new byte[]{(byte) (arc & 0x7F)};
            for (arc >>= 7; arc > 0; arc >>= 7) {
                part = Tlv.cat(new byte[]{(byte) (0x80 | (arc & 0x7F))}, part);
            }
            out = Tlv.cat(out, part);
        }
        return out;
    }
}
