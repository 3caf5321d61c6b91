/*
 * Maps a take id to a file path inside a vault directory by appending a fixed suffix to the id.
 */
package com.obletor.app.model.take;

import java.nio.file.Path;

public class TakeFileLocator {

	private final Path vaultLocation;
	private final String suffix;
	
	public TakeFileLocator(Path vaultLocation, String suffix) {
		this.vaultLocation = vaultLocation;
		this.suffix = suffix;
	}

	/**
	 * For example, id take1 with suffix .dat under /vault resolves to /vault/take1.dat.
	 */
	public Path getTakeLocation(String takeId) {
		return vaultLocation.resolve(takeId + suffix);
	}
	
	public Path getVaultLocation() {
		return vaultLocation;
	}
}
