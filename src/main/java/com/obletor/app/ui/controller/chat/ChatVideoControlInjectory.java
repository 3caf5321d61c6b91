/*
 * Builds one ChatVideoControl per call for a given musician and pair of image views, filling in
 * the other collaborators from Guice providers at that moment. Because the class is a Guice
 * singleton, it keeps providers rather than instances, so how often collaborators are shared or
 * recreated is decided by their own bindings.
 */
package com.obletor.app.ui.controller.chat;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.chat.comm.ChatReceiveService;
import com.obletor.app.chat.comm.ChatTransmitServiceInjectory;
import com.obletor.app.media.capture.CaptureRunnerInjectory;
import com.obletor.app.media.capture.ChatVideoCapture;
import com.obletor.app.musician.Musician;

import javafx.scene.image.ImageView;

@Singleton
public class ChatVideoControlInjectory {

	/**
	 * Each provider is read only inside createChatVideoControl, never in the constructor, so
	 * nothing is resolved until a control is requested.
	 */
	private final Provider<ChatReceiveService> chatReceiveServiceProvider;
	private final Provider<ChatTransmitServiceInjectory> videoChatTransmitServiceInjectoryProvider;
	private final Provider<ProfileStore> profileStoreProvider;
	private final Provider<ChatVideoCapture> chatVideoCaptureProvider;
	private final Provider<CaptureRunnerInjectory> videoCaptureRunnerInjectoryProvider;
	private final Provider<ChatVideoDisplay> chatVideoDisplayProvider;

	@Inject
	public ChatVideoControlInjectory(Provider<ChatReceiveService> chatReceiveServiceProvider,
			Provider<ChatTransmitServiceInjectory> videoChatTransmitServiceInjectoryProvider,
			Provider<ProfileStore> profileStoreProvider, Provider<ChatVideoCapture> chatVideoCaptureProvider,
			Provider<CaptureRunnerInjectory> videoCaptureRunnerInjectoryProvider,
			Provider<ChatVideoDisplay> chatVideoDisplayProvider) {
		this.chatReceiveServiceProvider = chatReceiveServiceProvider;
		this.videoChatTransmitServiceInjectoryProvider = videoChatTransmitServiceInjectoryProvider;
		this.profileStoreProvider = profileStoreProvider;
		this.chatVideoCaptureProvider = chatVideoCaptureProvider;
		this.videoCaptureRunnerInjectoryProvider = videoCaptureRunnerInjectoryProvider;
		this.chatVideoDisplayProvider = chatVideoDisplayProvider;
	}

	/**
	 * Every call invokes get() on all six providers once and passes the musician and both views
	 * straight through. Whether two controls share a service therefore depends on that service's
	 * binding scope. The argument order must match the ChatVideoControl constructor exactly.
	 */
	public ChatVideoControl createChatVideoControl(Musician musician, ImageView selfView, ImageView chatView) {
		return new ChatVideoControl(musician, selfView, chatView,
				chatReceiveServiceProvider.get(),
				videoChatTransmitServiceInjectoryProvider.get(), profileStoreProvider.get(),
				chatVideoCaptureProvider.get(), videoCaptureRunnerInjectoryProvider.get(), chatVideoDisplayProvider.get());
	}

}
