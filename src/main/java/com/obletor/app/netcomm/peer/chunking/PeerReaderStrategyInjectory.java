package com.obletor.app.netcomm.peer.chunking;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.core.util.SystemTime;

/**
 * Injectory component for all the netcomm PeerMessageReader strategy types.
 */
@Singleton
public class PeerReaderStrategyInjectory
{
	/**
	 * Holds providers, not instances. ProfileControl and SystemTime are resolved when each
	 * strategy is created, not when this singleton is built.
	 */
	private final Provider<ProfileControl> profileControlProvider;
	private final Provider<SystemTime> systemTimeProvider;

	@Inject
	public PeerReaderStrategyInjectory(Provider<ProfileControl> profileControlProvider, Provider<SystemTime> systemTimeProvider)
	{
		this.profileControlProvider = profileControlProvider;
		this.systemTimeProvider = systemTimeProvider;
	}
	
	/**
	 * Creates a new stream delivery mode reader strategy instance for use with the given peer connection.
	 * @param sessionId The peer session id that the reader strategy instance will be tied to.
	 * @return The new stream delivery mode reader strategy instance.
	 */
	public StreamReaderStrategy createStreamReaderStrategy(String sessionId)
	{
		// Each call creates a new strategy. A reader makes three of them, all tied to the same
		// session id.
		return new StreamReaderStrategy(sessionId, profileControlProvider.get(), systemTimeProvider.get());
	}
	
	/**
	 * Creates a new serial delivery mode reader strategy instance for use with the given peer connection.
	 * @param sessionId The peer session id that the reader strategy instance will be tied to.
	 * @return The new serial delivery mode reader strategy instance.
	 */
	public SerialReaderStrategy createSerialReaderStrategy(String sessionId)
	{
		// Gives the serial strategy the same SystemTime source it uses for its chunk-wait timeout.
		return new SerialReaderStrategy(sessionId, profileControlProvider.get(), systemTimeProvider.get());
	}
	
	/**
	 * Creates a new event-driven delivery mode reader strategy instance for use with the given peer connection.
	 * @param sessionId The peer session id that the reader strategy instance will be tied to.
	 * @return The new event-driven delivery mode reader strategy instance.
	 */
	public EventReaderStrategy createEventReaderStrategy(String sessionId)
	{
		// Resolves the providers separately for each strategy. Whether the strategies share an
		// instance depends on the bindings.
		return new EventReaderStrategy(sessionId, profileControlProvider.get(), systemTimeProvider.get());
	}
}
