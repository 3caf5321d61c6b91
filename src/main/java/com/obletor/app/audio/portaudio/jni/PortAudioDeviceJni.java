package com.obletor.app.audio.portaudio.jni;

import com.audiozirrus.javacpp.media.primary.PortAudioNative;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaDeviceInfo;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaHostErrorInfo;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaStreamInfo;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaStreamParameters;
import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.core.util.SystemTime;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One PortAudio stream over an input device, an output device or both. The stream is opened in the
 * constructor and closed by stop.
 */
public class PortAudioDeviceJni {
  private static final Logger LOG = LoggerFactory.getLogger(PortAudioDeviceJni.class);
  /**
   * Milliseconds that stop waits between telling the processor and stopping the stream.
   */
  private static final int STOP_WAIT_TIME = 1000;
  /**
   * PortAudio's paNoDevice value, used to mark a direction with no device.
   */
  private static final int PA_NO_DEVICE = -1;
  /**
   * PortAudio's paFloat32 format, which PortAudioNativeProcessor reads and writes as 4-byte
   * floats.
   */
  private static final int PA_FLOAT_32 = 0x00000001;
  private static final int PA_NO_ERROR = 0;

  // Input device index or PA_NO_DEVICE for no input device.
  private final int inputDevice;

  // Output device index or PA_NO_DEVICE for no output device.
  private final int outputDevice;

  // The sample rate.
  private final int sampleRate;

  // The PortAudio implementation.
  private final PortAudioNative portAudioNative;

  // Pointer to the PortAudio stream.
  private final PointerPointer<Pointer> paStreamPtr;

  // The native processor
  private final PortAudioNativeProcessor primaryMedia;

  // Injectory for the stream parameters.
  private final PaStreamParametersInjectory parametersInjectory;

  // The system time methods
  private final SystemTime systemTime;

  /**
   * Order matters here. The processor must exist and be initialized before openStream, because its
   * callback and the processor itself are passed to Pa_OpenStream. A failed open throws
   * PortAudioNativeException, and no instance is returned.
   */
  PortAudioDeviceJni(int inputDevice, int outputDevice, int sampleRate,
                     PortAudioNative portAudioNative,
                     PortAudioNativeProcessorInjectory nativeProcessorInjectory,
                     PaStreamParametersInjectory parametersInjectory,
                     SystemTime systemTime) {
    this.portAudioNative = portAudioNative;
    this.parametersInjectory = parametersInjectory;
    this.sampleRate = sampleRate;
    this.inputDevice = inputDevice;
    this.outputDevice = outputDevice;
    this.systemTime = systemTime;
    // Prepare the stream parameters
    PaStreamParameters inputParameters;
    int inputChannelCount;
    // With no input device the stream is output-only: the parameters are null and there are zero
    // input channels.
    if (inputDevice == PA_NO_DEVICE) {
      inputParameters = null;
      inputChannelCount = 0;
    } else {
      PaDeviceInfo deviceInfo = portAudioNative.Pa_GetDeviceInfo(inputDevice);
      // Every input channel the device reports is opened, not a chosen subset.
      inputChannelCount = deviceInfo.maxInputChannels();
      inputParameters = createInputParameters(deviceInfo, inputChannelCount);
    }
    PaStreamParameters outputParameters;
    int outputChannelCount;
    if (outputDevice == PA_NO_DEVICE) {
      outputParameters = null;
      outputChannelCount = 0;
    } else {
      PaDeviceInfo deviceInfo = portAudioNative.Pa_GetDeviceInfo(outputDevice);
      outputChannelCount = deviceInfo.maxOutputChannels();
      outputParameters = createOutputParameters(deviceInfo, outputChannelCount);
    }
    this.primaryMedia = nativeProcessorInjectory.createNativeProcessor(inputChannelCount, outputChannelCount);
    primaryMedia.initialize();
    paStreamPtr = openStream(inputParameters, outputParameters);
  }

  /**
   * Set the {@link AudioProcessor} for the native media.
   *
   * @param audioProcessor The {@link AudioProcessor} that will receive callbacks for audio buffers.
   */
  public void setAudioProcessor(AudioProcessor audioProcessor) {
    primaryMedia.setAudioProcessor(audioProcessor);
  }

  /**
   * Get the index of the input device.
   *
   * @return The input device index or PortAudioDeviceJni.PA_NO_DEVICE if no input device.
   */
  public int getInputDeviceIndex() {
    return inputDevice;
  }

  /**
   * Get the index of the output device.
   *
   * @return The output device index or PortAudioDeviceJni.PA_NO_DEVICE if no output device.
   */
  public int getOutputDeviceIndex() {
    return outputDevice;
  }

  /**
   * Activate the audio flow.
   */
  public void start() {
    // If PortAudio refuses to start, this throws before the processor is told anything.
    int result = portAudioNative.Pa_StartStream(paStreamPtr.get());
    if (result != PA_NO_ERROR) {
      throw operationFailureException("Pa_StartStream", result);
    }
    // Notify the DSP that has started and let it get some latency info.
    PaStreamInfo streamInfo = portAudioNative.Pa_GetStreamInfo(paStreamPtr.get());
    // setAudioProcessor must have been called before start, because these values go straight to
    // that AudioProcessor.
    primaryMedia.updateStreamSettings(streamInfo.sampleRate(),
        streamInfo.inputLatency(), streamInfo.outputLatency());
    primaryMedia.start();
  }

  /**
   * Stop the audio flow.
   */
  public void stop() {
    primaryMedia.stop();  // Tell the DSP we are stopping.
    // Give any pending calls to the processAudio method time to finish.
    systemTime.waitMillis(STOP_WAIT_TIME);
    PaStreamInfo streamInfo = portAudioNative.Pa_GetStreamInfo(paStreamPtr.get());
    if (streamInfo == null || streamInfo.isNull()) {
      // Something is not correct with the stream.  Probably null.  Assume it has already been stopped and closed.
      LOG.warn("Current stream is invalid for inputDevice={} outputDevice={}.  Assuming already stopped and closed.",
          inputDevice, outputDevice);
      return;
    }
    // The stream is closed even when stopping fails, so it is not left open. Failures from here on
    // are logged rather than thrown.
    int stopResult = portAudioNative.Pa_StopStream(paStreamPtr.get());
    if (stopResult != PA_NO_ERROR) {  // Failed to stop the stream.
      logOperationFailure("Pa_StopStream", stopResult);
      int closeResult = portAudioNative.Pa_CloseStream(paStreamPtr.get());
      if (closeResult != PA_NO_ERROR) {  // Failed to close the stream.
        logOperationFailure("Pa_StopStream/Pa_CloseStream", stopResult);
      }
      return;
    }
    int closeResult = portAudioNative.Pa_CloseStream(paStreamPtr.get());
    if (closeResult != PA_NO_ERROR) {
      // Failed to close the stream successfully so log the failure.
      logOperationFailure("Pa_CloseStream", closeResult);
    }
  }

  /*
   * Open a port audio stream
   */
  private PointerPointer<Pointer> openStream(PaStreamParameters inputParameters, PaStreamParameters outputParameters) {
    // A one-slot pointer array that Pa_OpenStream fills with the stream handle. get() returns that
    // handle for every later call.
    final PointerPointer<Pointer> paStreamPtr = new PointerPointer<>(1);
    // Uses 256 frames per buffer and no stream flags. The processor reallocates its arrays if a
    // callback brings a different frame count.
    int err = portAudioNative.Pa_OpenStream(paStreamPtr, inputParameters, outputParameters,
        sampleRate, 256, 0, primaryMedia.getCallback(), primaryMedia);
    if (err != PA_NO_ERROR) {
      // Failed to open the stream successfully so throw exception.
      throw operationFailureException("Pa_OpenStream", err);
    }
    return paStreamPtr;
  }

  /*
   * Create the output parameters.
   */
  private PaStreamParameters createOutputParameters(PaDeviceInfo deviceInfo, int outputChannelCount) {
    PaStreamParameters outputParameters = parametersInjectory.getPaStreamParameters();
    outputParameters.device(outputDevice);
    outputParameters.channelCount(outputChannelCount);
    outputParameters.sampleFormat(PA_FLOAT_32);
    // Opened streams use the device's high default latency, while device listing checks formats
    // with the low one.
    outputParameters.suggestedLatency(deviceInfo.defaultHighOutputLatency());
    outputParameters.hostApiSpecificStreamInfo(null);
    return outputParameters;
  }

  /*
   * Create the input parameters.
   */
  private PaStreamParameters createInputParameters(PaDeviceInfo deviceInfo, int inputChannelCount) {
    PaStreamParameters inputParameters = parametersInjectory.getPaStreamParameters();
    inputParameters.device(inputDevice);
    inputParameters.channelCount(inputChannelCount);
    inputParameters.sampleFormat(PA_FLOAT_32);
    inputParameters.suggestedLatency(deviceInfo.defaultHighInputLatency());
    inputParameters.hostApiSpecificStreamInfo(null);
    return inputParameters;
  }

  /*
   * Create an exception related to a failed operation.
   */
  private PortAudioNativeException operationFailureException(String operation, int result) {
    // Logs as well as building the exception, so the failure is recorded even if the caller
    // swallows it.
    String message = logOperationFailure(operation, result);
    return new PortAudioNativeException(message);
  }

  /*
   * Log out the reason for an operation failure and return the message that was logged.
   */
  private String logOperationFailure(String operation, int result) {
    // Example: operation "Pa_StartStream" with result -5 logs and returns "Pa_StartStream failed
    // with error code -5", after the host API's last error.
    PaHostErrorInfo hostErrorInfo = portAudioNative.Pa_GetLastHostErrorInfo();
    LOG.error("Retrieve last host error info. apiType={} errorCode={} errorText={}",
        hostErrorInfo.hostApiType(), hostErrorInfo.errorCode(), hostErrorInfo.errorText());
    String message = String.format("%s failed with error code %d", operation, result);
    LOG.error(message);
    return message;
  }
}
