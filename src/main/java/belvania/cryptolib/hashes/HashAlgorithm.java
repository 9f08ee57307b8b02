/*
 * Hashes a string's UTF-8 bytes with the named digest and returns lowercase hex. The digest name
 * is only checked when hash runs, not at construction.
 */
package belvania.cryptolib.hashes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class HashAlgorithm {
    private final String digestName;

    public HashAlgorithm(String digestName) {
        this.digestName = digestName;
    }

    public String hash(String text) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance(digestName).digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
