/*
 * Produces and checks SHA256WithRSA signatures over byte arrays or NIO buffers. Each public call
 * builds a fresh java.security.Signature through one of the two private factories, feeds it the
 * data once, then signs or verifies, so no Signature state is shared between calls.
 */
package com.obletor.core.netcomm.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * 
 * The Signer generate a signature of input and verifies a signature.
 *
 */
public class AsymmetricSigner {
	
	private final String SIGNATURE_ALGORITHM = "SHA256WithRSA";
	
	// Sign bytes
	
	public byte[] signBytes(KeyPair keyPair, byte[] bytes) throws GeneralSecurityException {
		// Only the private half of the pair is used here; the public key in the pair plays no part
		// in signing.
		Signature sig = createSigner(keyPair);
		sig.update(bytes);
		return sig.sign();
	}
	
	// Sign bytes
	
	public byte[] signBytes(KeyPair keyPair, ByteBuffer buffer) throws GeneralSecurityException {
		Signature sig = createSigner(keyPair);
		// Consumes the buffer from its position to its limit and leaves position equal to limit,
		// so a caller that wants the bytes again must rewind or duplicate it first.
		sig.update(buffer);
		return sig.sign();
	}

	// Verify signature

	public boolean verifyBytes(PublicKey publicKey, byte[] signedData, byte[] signature) throws GeneralSecurityException {
		Signature sig = createVerifier(publicKey);
		sig.update(signedData);
		// Returns false when the signature does not match the data and key; a badly encoded
		// signature can instead surface as a SignatureException.
		return sig.verify(signature);
	}

	public boolean verifyBytes(PublicKey publicKey, ByteBuffer signedData, byte[] signature) throws GeneralSecurityException {
		Signature sig = createVerifier(publicKey);
		sig.update(signedData);
		return sig.verify(signature);
	}
	
	// Create signature objects
	
	private Signature createSigner(KeyPair keyPair) throws NoSuchAlgorithmException, InvalidKeyException {
		PrivateKey privateKey = keyPair.getPrivate();
		
		Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		sig.initSign(privateKey);
		return sig;
	}
	
	private Signature createVerifier(PublicKey publicKey) throws NoSuchAlgorithmException, InvalidKeyException {
		Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		sig.initVerify(publicKey);
		return sig;
	}
	
}
