package com.obletor.app.chat.comm;

import com.google.inject.Singleton;
import com.obletor.core.dto.chat.AudioFrameDto;
import com.obletor.core.dto.chat.VideoFrameDto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Singleton service for managing receiving chat data.
 */
@Singleton
public class ChatReceiveService {

  /**
   * One listener per user id; registering again for the same user replaces the earlier callback.
   * ConcurrentHashMap rejects null keys and values, so a null userId or callback throws.
   */
  private final Map<String, Consumer<VideoFrameDto>> videoListeners = new ConcurrentHashMap<>();
  private final Map<String, Consumer<AudioFrameDto>> audioListeners = new ConcurrentHashMap<>();

  /**
   * Fallback for frames from users with no registered listener, so those frames are dropped
   * silently rather than failing.
   */
  private static final Consumer<VideoFrameDto> NO_OP_VIDEO = video -> {};
  private static final Consumer<AudioFrameDto> NO_OP_AUDIO = audio -> {};

  /**
   * Register a video listener.
   *
   * @param userId the userId of the musician that the video stream callback pertains.
   * @param callback the callback executed on receipt of a video frame from the identified user.
   */
  public void addVideoListener(String userId, Consumer<VideoFrameDto> callback) {
    videoListeners.put(userId, callback);
  }

  /**
   * Receive a video frame and forward to the provided callback.
   *
   * @param videoFrameDto the video frame received from the opposite peer wrapped in the dto.
   */
  public void receiveVideoFrame(VideoFrameDto videoFrameDto) {
    // The lookup is keyed on the sender's userId carried in the frame info. A null userId there
    // throws, because ConcurrentHashMap rejects null keys.
    Consumer<VideoFrameDto> listener = videoListeners.getOrDefault(
        videoFrameDto.getInfo().getUserId(), NO_OP_VIDEO);
    listener.accept(videoFrameDto);
  }

  /**
   * Removing an unknown user does nothing. Frames that arrive later for this user fall through to
   * NO_OP_VIDEO.
   */
  public void clearVideoListener(String userId) {
    videoListeners.remove(userId);
  }

  /**
   * Register a audio listener.
   *
   * @param userId the userId of the musician that the audio stream callback pertains.
   * @param callback the callback executed on receipt of a audio frame from the identified user.
   */
  public void addAudioListener(String userId, Consumer<AudioFrameDto> callback) {
    audioListeners.put(userId, callback);
  }

  /**
   * Receive a audio frame and forward to the provided callback.
   *
   * @param audioFrameDto the audio frame received from the opposite peer wrapped in the dto.
   */
  public void receiveAudioFrame(AudioFrameDto audioFrameDto) {
    Consumer<AudioFrameDto> listener = audioListeners.getOrDefault(
        audioFrameDto.getInfo().getUserId(), NO_OP_AUDIO);
    listener.accept(audioFrameDto);
  }

  public void clearAudioListener(String userId) {
    audioListeners.remove(userId);
  }
}
