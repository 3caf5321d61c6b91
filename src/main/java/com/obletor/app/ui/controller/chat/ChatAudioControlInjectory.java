/*
 * Builds one ChatAudioControl per musician, taking each collaborator from its Guice provider at
 * the moment of creation. Because the providers are resolved in createChatAudioControl rather than
 * in the constructor, the scope of each binding decides whether controls share an instance or get
 * their own. For ChatAudioPlay, whose constructor starts a secondary audio processor, that choice
 * decides how many such processors run. This singleton itself holds no per-musician state.
 */
package com.obletor.app.ui.controller.chat;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.util.AveragePowerMonitor;
import com.obletor.app.chat.comm.ChatReceiveService;
import com.obletor.app.chat.comm.ChatTransmitServiceInjectory;
import com.obletor.app.media.capture.CaptureRunnerInjectory;
import com.obletor.app.media.capture.ChatAudioCapture;
import com.obletor.app.musician.Musician;

@Singleton
public class ChatAudioControlInjectory {

    /**
     * Providers rather than instances, so no collaborator is obtained until a control is
     * requested.
     */
    private final Provider<ProfileStore> profileStoreProvider;
    private final Provider<CaptureRunnerInjectory> audioCaptureRunnerInjectoryProvider;
    private final Provider<ChatReceiveService> chatReceiveServiceProvider;
    private final Provider<ChatTransmitServiceInjectory> chatAudioTransmitServiceInjectoryProvider;
    private final Provider<ChatAudioPlay> chatAudioPlayProvider;
    private final Provider<ChatAudioCapture> chatAudioCaptureProvider;
    private final Provider<AveragePowerMonitor> powerMonitorProvider;



    @Inject
    public ChatAudioControlInjectory(Provider<ProfileStore> profileStoreProvider,
                               Provider<CaptureRunnerInjectory> audioCaptureRunnerInjectoryProvider,
                               Provider<ChatReceiveService> chatReceiveServiceProvider,
                               Provider<ChatTransmitServiceInjectory> chatAudioTransmitServiceInjectoryProvider,
                               Provider<ChatAudioPlay> chatAudioPlayProvider,
                               Provider<ChatAudioCapture> chatAudioCaptureProvider,
                               Provider<AveragePowerMonitor> powerMonitorProvider){

        this.profileStoreProvider = profileStoreProvider;
        this.audioCaptureRunnerInjectoryProvider = audioCaptureRunnerInjectoryProvider;
        this.chatReceiveServiceProvider = chatReceiveServiceProvider;
        this.chatAudioTransmitServiceInjectoryProvider = chatAudioTransmitServiceInjectoryProvider;
        this.chatAudioPlayProvider = chatAudioPlayProvider;
        this.chatAudioCaptureProvider = chatAudioCaptureProvider;
        this.powerMonitorProvider = powerMonitorProvider;

    }




    /**
     * Each call builds a new control. That control registers an audio listener for the musician
     * and creates its capture runner straight away, but it does not start capture.
     */
    public ChatAudioControl createChatAudioControl(Musician musician) {
        return new ChatAudioControl(musician,
                profileStoreProvider.get(),
                audioCaptureRunnerInjectoryProvider.get(),
                chatReceiveServiceProvider.get(),
                chatAudioTransmitServiceInjectoryProvider.get(),
                chatAudioPlayProvider.get(),
                chatAudioCaptureProvider.get(),
                powerMonitorProvider.get());
    }


}
