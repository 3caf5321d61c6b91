/*
 * Encrypts and decrypts NIO buffers with AES in GCM mode and a 128-bit tag, optionally binding
 * additional authenticated data such as a message header. Each call builds and initialises its own
 * Cipher from the given key and IV, runs one doFinal, and returns a new heap buffer ready for
 * reading, so both sides must supply the same key, IV and additional data for decryption to
 * succeed.
 */
package com.obletor.core.netcomm.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 
 * Class can be used to initialize an encrypt or decrypt mode. It cannot do both
 * at the same time.
 *
 */
public class SymmetricEncrypt {
    /**
     * Size of GCM auth hash
     */
    private final static int GCM_AUTH_TAG_SIZE = 128;
    private final static String TRANSFORMATION_METHOD = "AES/GCM/NoPadding";

    public ByteBuffer encryptBuffer(SecretKey secretKey, ByteBuffer dataBuffer, byte[] initVector, ByteBuffer additionalData) throws GeneralSecurityException {
        Cipher cipher = createEncryptor(secretKey, initVector);
        
        // Sized from getOutputSize so doFinal has room for the ciphertext plus the 16-byte tag;
        // for example 100 input bytes give a 116-byte buffer.
        ByteBuffer outputBuffer = ByteBuffer.allocate(cipher.getOutputSize(dataBuffer.remaining()));
        // The additional data must be supplied before doFinal; it is authenticated but not
        // encrypted, and its buffer is consumed.
        cipher.updateAAD(additionalData);
        cipher.doFinal(dataBuffer, outputBuffer);
        
        outputBuffer.flip(); //Set buffer to read mode.
        
        return outputBuffer;
    }
    
    /**
     * Variant without additional data; it only succeeds on ciphertext that was encrypted with
     * none, since GCM checks the tag over both.
     */
    public ByteBuffer decryptBuffer(SecretKey secretKey, ByteBuffer encryptedBuffer, byte[] initVector) throws GeneralSecurityException {
        Cipher cipher = createDecryptor(secretKey, initVector);
        
        ByteBuffer output = ByteBuffer.allocate(cipher.getOutputSize(encryptedBuffer.remaining()));
        cipher.doFinal(encryptedBuffer, output);
        
        output.flip(); //Set buffer to read mode.
        
        return output;
    }
    
    public ByteBuffer decryptBuffer(SecretKey secretKey, ByteBuffer encryptedBuffer, byte[] initVector, ByteBuffer additionalData) throws GeneralSecurityException {
        Cipher cipher = createDecryptor(secretKey, initVector);
        
        ByteBuffer output = ByteBuffer.allocate(cipher.getOutputSize(encryptedBuffer.remaining()));
        cipher.updateAAD(additionalData);
        // Throws AEADBadTagException, a GeneralSecurityException, if the key, IV, additional data
        // or ciphertext differ from those used to encrypt; nothing is returned in that case.
        cipher.doFinal(encryptedBuffer, output);
        
        output.flip(); //Set buffer to read mode.
        
        return output;
    }
    
    private Cipher createEncryptor(SecretKey secretKey, byte[] initVector) throws GeneralSecurityException {
        return createCipher(secretKey, initVector, Cipher.ENCRYPT_MODE);
    }
    
    private Cipher createDecryptor(SecretKey secretKey, byte[] initVector) throws GeneralSecurityException {
        return createCipher(secretKey, initVector, Cipher.DECRYPT_MODE);
    }
    
    private Cipher createCipher(SecretKey secretKey, byte[] initVector, int encryptMode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION_METHOD);
        // GCM_AUTH_TAG_SIZE is in bits, as GCMParameterSpec expects, so the tag appended to each
        // ciphertext is 16 bytes.
        GCMParameterSpec parameterSpec = new GCMParameterSpec(GCM_AUTH_TAG_SIZE, initVector);
        cipher.init(encryptMode, secretKey, parameterSpec);
        return cipher;
    }
}
