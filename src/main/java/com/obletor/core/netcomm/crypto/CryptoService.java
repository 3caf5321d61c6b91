package com.obletor.core.netcomm.crypto;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;

/**
 * TODO: Eventually this class should be refactored into an Authenticator class that uses the
 * crypto libraries. The authenticator can extract session Ids and user Ids from the
 * reqeust message. Incoming messages can be validated against user id and session id so user
 * A cannot encrypt and decrypt messages using user B's key.
 * 
 * TODO: This class needs to be thread safe
 *
 */
@Singleton
public class CryptoService {
    /**
     * Size of header in bytes
     */
    private static final int HEADER_SIZE = 32;
    /**
     * Size of init vector in bytes
     */
    private static final int INIT_VECTOR_SIZE = 16;
    
    /**
     * One shared generator supplies every message's init vector.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    
	// Key generation for value object sessions and AES encryption
    private final SymmetricKeyGenerator symmetricKeyGenerator;
    
    private final SymmetricEncrypt symmetricEncrypt;
    
	// Session map
	private final Map<String, SecretKey> sessionKeys = new ConcurrentHashMap<>();
	
	@Inject
	public CryptoService( 
	        SymmetricKeyGenerator symmetricKeyGenerator,
	        SymmetricEncrypt symmetricEncrypt
	) {
		this.symmetricKeyGenerator = symmetricKeyGenerator;
		this.symmetricEncrypt = symmetricEncrypt;
	}
	
	// Session creation

	public String generateSecretKeyForSession(String sessionId) {
		SecretKey secretKey = generateSecretKey();
		// putIfAbsent makes the check and insert one atomic step, so a second key for the same
		// session is rejected. The new key is generated before the check and is discarded on
		// rejection.
		SecretKey currentValue = sessionKeys.putIfAbsent(sessionId, secretKey);
		if (currentValue != null) {
			String message = String.format("Attempted to create multiple key pairs for same sessionId=%s", sessionId);
			throw new CryptoSecurityException(message);
		}
		
		// Raw key bytes in Base64 for the peer, which installs them with installSessionSecretKey.
		return encodeToBase64(secretKey);
	}
	
	public void installSessionSecretKey(String sessionId, String secretKey) {
	    SecretKey decodeSecretKey = symmetricKeyGenerator.decodeKey(secretKey);
	    SecretKey currentValue = sessionKeys.putIfAbsent(sessionId, decodeSecretKey);
	    if (currentValue != null) {
            String message = String.format("Attempted to install multiple remote secret keys for same sessionId=%s", sessionId);
            throw new CryptoSecurityException(message);
        }
	}
	
	/**
	 * Checks only that a key is present, not which side created it.
	 */
	public boolean validateSecretKeyForSession(String sessionId) {
		return sessionKeys.containsKey(sessionId);
	}
	
	public ByteBuf encryptMessage(String sessionId, ByteBuf messageBuffer) {
	    /*
	       Step 1: Create IV
	    */
        byte[] initVector = new byte[INIT_VECTOR_SIZE];
        // A fresh random IV is needed for every message. With GCM, reusing an IV under the same
        // key breaks confidentiality and authentication.
        CryptoService.RANDOM.nextBytes(initVector);
        ByteBuffer initVectorBuffer = ByteBuffer.wrap(initVector);
        
        /*
         * Step 2: Read header and body into data buffers.
         */
        ByteBuffer message = messageBuffer.nioBuffer();
        // The first HEADER_SIZE bytes stay in the clear but are passed as additional data, so they
        // are authenticated. A message shorter than HEADER_SIZE makes limit throw.
        ByteBuffer header = message.slice().limit(HEADER_SIZE);
        ByteBuffer body = message.slice().position(HEADER_SIZE);
        
        /*
         * Step 3: Encrypt String message
         * TODO: This will need to use a stream to process large audio packets.
         */
        ByteBuffer encryptedBuffer = encryptOutboundBuffer(sessionId, initVector, header, body);
        
        // updateAAD moved the header to its limit, so rewind it before it is wrapped into the
        // output. Output layout is header(32) | IV(16) | ciphertext plus tag(16). For example, a
        // 100-byte body gives 32 + 16 + 116 = 164 bytes.
        header.rewind();
        return Unpooled.wrappedBuffer(header, initVectorBuffer, encryptedBuffer);
	}
	
	public ByteBuf decryptMessage(String sessionId, ByteBuf encryptedMessage) {
	    /*
	     * Step 1: Extract header
	       */
	    ByteBuffer header = encryptedMessage.nioBuffer(0, HEADER_SIZE);
	    // Ciphertext plus tag length. For the 164-byte example this is 164 - 16 - 32 = 116.
	    int unwrappedMessageLength = encryptedMessage.readableBytes() - INIT_VECTOR_SIZE - HEADER_SIZE;
	    
	    /*
	     * Step 2: Extract init vector
	     */
        byte[] initVector = new byte[INIT_VECTOR_SIZE];
        // Moves the reader index past header and IV. The ciphertext slice below uses absolute
        // indexes and does not depend on it.
        encryptedMessage.skipBytes(HEADER_SIZE);
        encryptedMessage.readBytes(initVector);
        
        /*
         * Step 3: Extract String message
         * TODO: Problem with pointers when calling unpooled.buffer
         */
        ByteBuffer message = encryptedMessage.nioBuffer(HEADER_SIZE + INIT_VECTOR_SIZE, unwrappedMessageLength);
        
        /*
         * Step 4: Decrypt message
         */
        ByteBuffer decryptedMessage = decryptInboundBuffer(sessionId, initVector, header, message);
        
        // Rewind the header because it was consumed as additional data during decryption.
        header.rewind();
        return Unpooled.wrappedBuffer(header, decryptedMessage);
	}
	
	/*==========================
	   Package Private Methods
	 ==========================*/
	
	ByteBuffer encryptOutboundBuffer(String sessionId, byte[] initVector, ByteBuffer header, ByteBuffer body) {
	    SecretKey secretKey = sessionKeys.get(sessionId);
	    return encryptBuffer(body, secretKey, initVector, header);
	}
	
	ByteBuffer decryptInboundBuffer(String sessionId, byte[] initVector, ByteBuffer header, ByteBuffer body) {
        SecretKey secretKey = sessionKeys.get(sessionId);
        // A missing key fails here. A tag mismatch, from a wrong key, altered header or altered
        // ciphertext, surfaces as a CryptoSecurityException from decryptBuffer.
        if (secretKey != null) {
            return decryptBuffer(secretKey, body, initVector, header);
        } else {
            String message = String.format("No secret key found for sessionId=%s", sessionId);
            throw new CryptoSecurityException(message);
        }
	}
	
	/*=================
	    Private Methods
	   ================*/
	
	private SecretKey generateSecretKey() {
		try {
			return symmetricKeyGenerator.generateKey();
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoSecurityException("Exception occurred while generating key pair", e);
		}
	}

	private ByteBuffer encryptBuffer(ByteBuffer dataBuffer, SecretKey secretKey, byte[] initVector, ByteBuffer additionalData) {
		try {
			return symmetricEncrypt.encryptBuffer(secretKey, dataBuffer, initVector, additionalData);
		} catch (GeneralSecurityException e) {
			throw new CryptoSecurityException("Exception occurred while encrypting data", e);
		}
	}

	private ByteBuffer decryptBuffer(SecretKey secretKey, ByteBuffer encryptedBuffer, byte[] initVector, ByteBuffer additionalData) {
		try {
			return symmetricEncrypt.decryptBuffer(secretKey, encryptedBuffer, initVector, additionalData);
		} catch (GeneralSecurityException e) {
			throw new CryptoSecurityException("Exception occurred while decrypting data", e);
		}
	}
	
	private String encodeToBase64(SecretKey secretKey) {
		return Base64.getEncoder().encodeToString(secretKey.getEncoded());
	}
}
