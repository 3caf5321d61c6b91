package com.obletor.app.netcomm.peer.chunking;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Injectory component for the netcomm PeerMessageReader component.
 */
@Singleton
public class PeerMessageReaderInjectory
{
	/**
	 * Shared by every reader this singleton creates, but each reader still gets its own new
	 * strategy instances.
	 */
	private final PeerReaderStrategyInjectory readerStrategyInjectory;
	
	/**
	 * Constructor
	 */
	@Inject
	public PeerMessageReaderInjectory(PeerReaderStrategyInjectory readerStrategyInjectory)
	{
		this.readerStrategyInjectory = readerStrategyInjectory;
	}
	
	/**
	 * Creates a new peer message reader instance for use with the given session id.
	 * @param sessionId The id of the peer session to make the message reader for.
	 * @return The created peer message reader instance.
	 */
	public PeerMessageReader createPeerMessageReader(String sessionId)
	{
		// Each call gives a new reader with its own chunk state, even for a session id that was
		// seen before.
		return new PeerMessageReader(sessionId, readerStrategyInjectory);
	}
}
