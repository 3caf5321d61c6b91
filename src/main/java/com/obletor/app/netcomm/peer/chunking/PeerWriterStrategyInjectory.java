package com.obletor.app.netcomm.peer.chunking;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileControl;
import com.obletor.core.util.SystemTime;

/**
 * Injectory component for all the netcomm PeerMessageWriter strategy types.
 */
@Singleton
public class PeerWriterStrategyInjectory
{
	/**
	 * Holds providers, so ProfileControl and SystemTime are resolved for each new strategy, not
	 * once for this singleton.
	 */
	private final Provider<ProfileControl> profileControlProvider;
	private final Provider<SystemTime> systemTimeProvider;

	@Inject
	public PeerWriterStrategyInjectory(Provider<ProfileControl> profileControlProvider, Provider<SystemTime> systemTimeProvider)
	{
		this.profileControlProvider = profileControlProvider;
		this.systemTimeProvider = systemTimeProvider;
	}
	
	/**
	 * Creates a new stream delivery mode writer strategy instance for use with the given peer connection.
	 * @param sessionId The peer session id that the writer strategy instance will be tied to.
	 * @return The new stream delivery mode writer strategy instance.
	 */
	public StreamWriterStrategy createStreamWriterStrategy(String sessionId)
	{
		// Each call creates a new strategy. A writer makes three of them, all for the same session
		// id.
		return new StreamWriterStrategy(sessionId, profileControlProvider.get(), systemTimeProvider.get());
	}
	
	/**
	 * Creates a new serial delivery mode writer strategy instance for use with the given peer connection.
	 * @param sessionId The peer session id that the writer strategy instance will be tied to.
	 * @return The new serial delivery mode writer strategy instance.
	 */
	public SerialWriterStrategy createSerialWriterStrategy(String sessionId)
	{
		// The serial strategy measures its retry and age limits against the SystemTime passed
		// here.
		return new SerialWriterStrategy(sessionId, profileControlProvider.get(), systemTimeProvider.get());
	}
	
	/**
	 * Creates a new event-driven delivery mode writer strategy instance for use with the given peer connection.
	 * @param sessionId The peer session id that the writer strategy instance will be tied to.
	 * @return The new event-driven delivery mode writer strategy instance.
	 */
	public EventWriterStrategy createEventWriterStrategy(String sessionId)
	{
		// Providers are resolved again for each strategy created.
		return new EventWriterStrategy(sessionId, profileControlProvider.get(), systemTimeProvider.get());
	}
}
