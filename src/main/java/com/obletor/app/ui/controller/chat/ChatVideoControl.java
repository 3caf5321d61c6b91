/*
 * Runs one musician's video chat. A capture runner produces raw frames, shown in the self view
 * when enabled, and encoded packets, sent tagged with the local user id when transmission is
 * enabled. Packets received for the musician are decoded by ChatVideoDisplay and shown in the chat
 * view when reception is enabled. All three flags start false. The video listener is added in the
 * constructor and removed only by close, while stop halts capture and closes the display, so the
 * two are separate steps.
 */
package com.obletor.app.ui.controller.chat;

import com.google.inject.Inject;
import com.obletor.app.account.ProfileStore;
import com.obletor.app.chat.comm.ChatReceiveService;
import com.obletor.app.chat.comm.ChatTransmitService;
import com.obletor.app.chat.comm.ChatTransmitServiceInjectory;
import com.obletor.app.media.capture.CaptureRunner;
import com.obletor.app.media.capture.CaptureRunnerInjectory;
import com.obletor.app.media.capture.ChatVideoCapture;
import com.obletor.app.musician.Musician;
import com.obletor.core.dto.chat.VideoFrameDto;
import com.obletor.core.dto.chat.VideoFrameInfoDto;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avutil;

public class ChatVideoControl {

    private final ChatReceiveService chatReceiveService;
    private final String userId;
    private final Musician musician;
    private final ImageView musicianImageView;
    private final ChatVideoDisplay chatVideoDisplay;
    private final CaptureRunner videoOutputRunner;
    private final AtomicBoolean selfViewEnabled = new AtomicBoolean(false);
    private final AtomicBoolean transmitEnabled = new AtomicBoolean(false);
    private final AtomicBoolean receiveEnabled = new AtomicBoolean(false);




    @Inject
    public ChatVideoControl(Musician musician,
                      ImageView selfView,
                      ImageView chatView,
                      ChatReceiveService chatReceiveService,
                      ChatTransmitServiceInjectory videoChatTransmitServiceInjectory,
                      ProfileStore profileStore,
                      ChatVideoCapture chatVideoCapture,
                      CaptureRunnerInjectory videoCaptureRunnerInjectory,
                      ChatVideoDisplay chatVideoDisplay){

        this.musician = musician;
        musicianImageView = chatView;
        userId = profileStore.loadUserProfile().getUserId();
        this.chatVideoDisplay = chatVideoDisplay;
        this.chatReceiveService = chatReceiveService;
        // Registered during construction, so received packets reach displayFrameDto right away;
        // receiveEnabled still decides whether they are decoded.
        this.chatReceiveService.addVideoListener(musician.getId(), this::displayFrameDto);

        ChatTransmitService chatTransmitService = videoChatTransmitServiceInjectory.createChatTransmitService(musician);

        // Each raw frame is converted to an Image before the self-view flag is checked, so
        // conversion happens even when the self view is off.
        videoOutputRunner = videoCaptureRunnerInjectory.createMediaCaptureRunner(chatVideoCapture,
                (frame) -> handleSelfImage(selfView, chatVideoCapture.convertFrameToImage(frame)),
                (packet) -> handleEncodedPacket(packet, chatTransmitService));

    }


    private void handleSelfImage(ImageView selfImageView, Image image) {
        if(selfViewEnabled.get()) {
            selfImageView.setImage(image);
        }
    }


    private void handleEncodedPacket(avcodec.AVPacket packet, ChatTransmitService chatTransmitService) {
        // Packets are still encoded while transmission is off; they are dropped here.
        if(transmitEnabled.get()){
            VideoFrameDto videoFrameDto = createVideoFrameDto(packet);
            chatTransmitService.transmit(videoFrameDto);
        }
    }


    public void start() {
        videoOutputRunner.start();
    }

    public void stop() {
        // Closing the display here ends the decoding side, but the receive listener stays
        // registered until close.
        videoOutputRunner.stop();
        chatVideoDisplay.close();
    }

    public void close() {
        // Only removes the listener; it does not stop capture, so stop is still needed for that.
        chatReceiveService.clearVideoListener(musician.getId());
    }

    private VideoFrameDto createVideoFrameDto(avcodec.AVPacket packet) {
        int packetSize = packet.size();
        byte[] packetBytes = new byte[packetSize];

        // copies the packet data
        packet.data().get(packetBytes, 0, packetSize);

        // Wrapping with offset 0 and length packetSize gives a buffer whose limit is the packet
        // size.
        ByteBuffer packetBuffer = ByteBuffer.wrap(packetBytes, 0, packetSize);

        VideoFrameDto videoFrameDto = VideoFrameDto.builder()
                .info(VideoFrameInfoDto.builder()
                        .userId(userId)
                        .build())
                .byteBuffer(packetBuffer)
                .build();
        return videoFrameDto;
    }


    private void displayFrameDto(VideoFrameDto videoFrameDto) {
        // Frames that arrive while reception is disabled are dropped before decoding.
        if(receiveEnabled.get()) {
            chatVideoDisplay.decodePacket(videoFrameDto, this::displayFrame);
        }
    }


    /**
     * Each decoded frame replaces the chat view's image; earlier frames are not kept.
     */
    private void displayFrame(avutil.AVFrame videoFrame) {
        Image image = chatVideoDisplay.convertFrameToImage(videoFrame);
        musicianImageView.setImage(image);
    }


    public void selfDisplayEnabled(boolean enabled) {
        selfViewEnabled.set(enabled);
    }

    public void transmitEnabled(boolean enabled) {
        transmitEnabled.set(enabled);
    }

    public void receiveEnabled(boolean enabled) {
        receiveEnabled.set(enabled);
    }
}
