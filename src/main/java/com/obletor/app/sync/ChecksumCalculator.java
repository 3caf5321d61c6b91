package com.obletor.app.sync;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Calculates file checksums in the form the server reports them as ETag.
 */
public class ChecksumCalculator {

    /**
     * Reads the stream to its end and closes it.
     *
     * @param inputStream the content to digest.
     * @return the MD5 digest of the content as lower case hex.
     */
    public String calculateMd5(InputStream inputStream) throws IOException, NoSuchAlgorithmException {
        // Every Java platform is required to provide MD5, so the declared NoSuchAlgorithmException
        // is not expected in practice.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The digest is updated as bytes pass through the stream. Copying to a discarding sink
        // reads the whole content without keeping it. try-with-resources also closes the caller's
        // stream.
        try (DigestInputStream digestStream = new DigestInputStream(inputStream, digest)) {
            digestStream.transferTo(OutputStream.nullOutputStream());
        }
        // The 16-byte digest becomes 32 lower case hex characters.
        return HexFormat.of().formatHex(digest.digest());
    }
}
