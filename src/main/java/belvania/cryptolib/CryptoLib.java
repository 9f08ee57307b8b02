/*
 * Maps a short lowercase hash name to a HashAlgorithm holding the matching JDK digest name. Any
 * other name, uppercase ones included, throws NoSuchAlgorithmException.
 */
package belvania.cryptolib;

import java.security.NoSuchAlgorithmException;

import belvania.cryptolib.hashes.HashAlgorithm;

public class CryptoLib {

    public HashAlgorithm getHash(String name) throws NoSuchAlgorithmException {
        // A null name throws NullPointerException here.
        switch (name) {
            case "md5": return new HashAlgorithm("MD5");
            case "sha1": return new HashAlgorithm("SHA-1");
            case "sha256": return new HashAlgorithm("SHA-256");
            case "sha512": return new HashAlgorithm("SHA-512");
            default: throw new NoSuchAlgorithmException("Unknown hash algorithm: " + name);
        }
    }
}
