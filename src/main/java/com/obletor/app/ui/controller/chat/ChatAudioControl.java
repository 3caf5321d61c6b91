/*
 * Links one musician's chat audio in both directions. Microphone frames go through a capture
 * runner, and its encoded packets are wrapped with the local user id and sent when transmission is
 * enabled. Packets received for that musician go to ChatAudioPlay when reception is enabled. Raw
 * captured frames also feed a power monitor, and while the microphone level is above a threshold,
 * playback is switched to quiet mode. Both flags start false, so nothing is sent or played until
 * they are set. start and stop drive only the capture side.
 */
package com.obletor.app.ui.controller.chat;

import com.obletor.app.account.ProfileStore;
import com.obletor.app.audio.util.AveragePowerMonitor;
import com.obletor.app.chat.comm.ChatReceiveService;
import com.obletor.app.chat.comm.ChatTransmitService;
import com.obletor.app.chat.comm.ChatTransmitServiceInjectory;
import com.obletor.app.media.capture.CaptureRunner;
import com.obletor.app.media.capture.CaptureRunnerInjectory;
import com.obletor.app.media.capture.ChatAudioCapture;
import com.obletor.app.musician.Musician;
import com.obletor.core.dto.chat.AudioFrameDto;
import com.obletor.core.dto.chat.AudioFrameInfoDto;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;

public class ChatAudioControl {

    /**
     * Compared with the monitor's power after each captured frame; any value above it turns
     * playback quiet.
     */
    private static final int THRESHOLD = 1310;

    private final String userId;
    private final ChatReceiveService chatReceiveService;
    private final ChatAudioPlay chatAudioPlay;
    private final CaptureRunner audioCaptureRunner;
    /**
     * Both flags are read on every packet, so toggling them takes effect from the next packet
     * without restarting capture.
     */
    private final AtomicBoolean transmitEnabled = new AtomicBoolean(false);
    private final AtomicBoolean receiveEnabled = new AtomicBoolean(false);
    private final AveragePowerMonitor micPowerMonitor;



    public ChatAudioControl(Musician musician,
                            ProfileStore profileStore,
                            CaptureRunnerInjectory audioCaptureRunnerInjectory,
                            ChatReceiveService chatReceiveService,
                            ChatTransmitServiceInjectory chatAudioTransmitServiceInjectory,
                            ChatAudioPlay chatAudioPlay,
                            ChatAudioCapture chatAudioCapture,
                            AveragePowerMonitor powerMonitor){


        this.chatAudioPlay = chatAudioPlay;
        userId = profileStore.loadUserProfile().getUserId();

        this.chatReceiveService = chatReceiveService;
        micPowerMonitor = powerMonitor;
        // Registered in the constructor, so received audio reaches handleReceivedAudio as soon as
        // this object exists; receiveEnabled still decides whether it is played.
        this.chatReceiveService.addAudioListener(musician.getId(), this::handleReceivedAudio);

        ChatTransmitService chatTransmitService = chatAudioTransmitServiceInjectory.createChatTransmitService(musician);
        // The runner gets two callbacks: raw frames for level metering and encoded packets for
        // sending. The transmit service lives only inside the second lambda.
        audioCaptureRunner = audioCaptureRunnerInjectory.createMediaCaptureRunner(chatAudioCapture,
                this::handleCapturedFrame,
                (packet) -> handleEncodedPacket(packet, chatTransmitService));


    }


    public void start() {
        audioCaptureRunner.start();
    }

    public void stop() {
        audioCaptureRunner.stop();
    }

    public void close() {
        chatAudioPlay.close();
    }


    public void transmitEnabled(boolean enabled) {
        transmitEnabled.set(enabled);
    }



    public void receivedEnabled(boolean enabled) {
        receiveEnabled.set(enabled);
    }



    private void handleCapturedFrame(avutil.AVFrame frame) {

        // Reads the first data plane as 16-bit samples of two bytes each. For example, 1024
        // samples give 2048 bytes, read as 1024 shorts at offsets 0, 2, up to 2046.
        int packetSize = frame.nb_samples();
        int packetBytes = packetSize*2;

        BytePointer audioData = frame.extended_data(0);

        for(int pos = 0; pos < packetBytes; pos = pos + 2) {

            short sample = audioData.getShort(pos);

            // Each sample is fed into the monitor. The value this call returns is not used; the
            // level is read once after the loop.
            micPowerMonitor.getPower(sample);

        }

        boolean thresholdExceeded = micPowerMonitor.getPower() > THRESHOLD;

        // Playback goes quiet while the local microphone is above the threshold and returns to
        // normal on the first frame at or below it.
        chatAudioPlay.setQuiet(thresholdExceeded);
    }


    private void handleEncodedPacket(avcodec.AVPacket packet, ChatTransmitService chatTransmitService) {
        // Packets are still encoded while transmission is off; they are dropped here.
        if(transmitEnabled.get()){
            AudioFrameDto audioFrameDto = createAudioFrameDto(packet);
            chatTransmitService.transmit(audioFrameDto);
        }
    }

    private AudioFrameDto createAudioFrameDto(avcodec.AVPacket packet) {
        // Copies the native packet bytes into a Java array, so the DTO holds its own copy of the
        // data.
        int packetSize = packet.size();
        byte[] packetBytes = new byte[packetSize];
        packet.data().get(packetBytes);
        ByteBuffer packetBuffer = ByteBuffer.wrap(packetBytes);

        AudioFrameDto audioFrameDto = AudioFrameDto.builder()
                .info(AudioFrameInfoDto.builder()
                        .userId(userId)
                        .build())
                .byteBuffer(packetBuffer)
                .build();

        return audioFrameDto;
    }



    private void handleReceivedAudio(AudioFrameDto audioFrameDto) {
        // Frames that arrive while reception is off are discarded, not buffered.
        if(receiveEnabled.get()) {
            chatAudioPlay.playFrameDto(audioFrameDto);
        }
    }


    public void startIncomingCallAlert() {
        chatAudioPlay.startIncomingCallAlert();
    }

    public void stopIncomingCallAlert() {
        chatAudioPlay.stopIncomingCallAlert();
    }
}
