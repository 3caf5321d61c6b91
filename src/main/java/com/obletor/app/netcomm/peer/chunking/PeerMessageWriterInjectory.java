package com.obletor.app.netcomm.peer.chunking;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Injectory component for the netcomm PeerMessageWriter component.
 */
@Singleton
public class PeerMessageWriterInjectory
{
	/**
	 * Shared by every writer this singleton creates. Each writer still gets its own new strategy
	 * instances.
	 */
	private final PeerWriterStrategyInjectory writerStrategyInjectory;
	
	/**
	 * Constructor
	 */
	@Inject
	public PeerMessageWriterInjectory(PeerWriterStrategyInjectory writerStrategyInjectory)
	{
		this.writerStrategyInjectory = writerStrategyInjectory;
	}
	
	/**
	 * Creates a new peer message writer instance for use with the given session id.
	 * @param sessionId The id of the peer session to make the message writer for.
	 * @return The created peer message writer instance.
	 */
	public PeerMessageWriter createPeerMessageWriter(String sessionId)
	{
		// The PeerMessageWriter constructor is package-private, so code outside this package
		// creates writers through this method.
		return new PeerMessageWriter(sessionId, writerStrategyInjectory);
	}
}
