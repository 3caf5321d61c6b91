package com.obletor.app.audio.portaudio.jni;

import com.audiozirrus.javacpp.media.primary.PortAudioNative;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaDeviceInfo;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaHostApiInfo;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaHostErrorInfo;
import com.audiozirrus.javacpp.media.primary.PortAudioNative.PaStreamParameters;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the PortAudio library lifecycle and device discovery. PortAudio needs initialize to
 * succeed before host APIs or devices are queried or a device is opened. The initialized flag
 * makes a repeated initialize terminate the earlier session first, and makes shutdown do nothing
 * unless a session is active. listAvailableDevices builds float32 stream parameters for each
 * direction a device has, probes two sample rates and packs the results into DeviceInfo objects.
 * Failed calls are logged together with the last host error and raised as
 * PortAudioNativeException.
 */
@Singleton
public class PortAudioJni {
  private static final Logger LOG = LoggerFactory.getLogger(PortAudioJni.class);
  /**
   * The index PortAudio uses for "no device"; here it marks a direction that has no channels.
   */
  private static final int PA_NO_DEVICE = -1;
  private static final int PA_FLOAT_32 = 0x00000001;
  private static final int PA_NO_ERROR = 0;

  // The abstracted implementation to PortAudio
  private final PortAudioNative portAudioNative;
  // Injectory for the stream parameters.
  private final PaStreamParametersInjectory parametersInjectory;

  /**
   * True only between a successful initialize and the next shutdown.
   */
  private boolean initialized = false;
  private final PortAudioDeviceJniInjectory deviceInjectory;

  @Inject
  public PortAudioJni(PortAudioNative portAudioNative,
                      PortAudioDeviceJniInjectory deviceInjectory,
                      PaStreamParametersInjectory parametersInjectory) {
    this.portAudioNative = portAudioNative;
    this.deviceInjectory = deviceInjectory;
    this.parametersInjectory = parametersInjectory;
  }

  /**
   * Open a port audio device.
   *
   * @param inputDeviceIndex  The index of the input device or PortAudioDeviceJni.PA_NO_DEVICE if none.
   * @param outputDeviceIndex The index of the output device or PortAudioDeviceJni.PA_NO_DEVICE if none.
   * @param sampleRate        The desired sample rate.
   * @return The opened audio JNI.
   */
  public PortAudioDeviceJni openPortAudioDevice(int inputDeviceIndex, int outputDeviceIndex, int sampleRate) {
    return deviceInjectory.openPortAudioDeviceJni(inputDeviceIndex, outputDeviceIndex, sampleRate);
  }

  /**
   * Initialize the port audio system.
   */
  public void initialize() {
    if (initialized) {
      // Terminates the earlier session so that each Pa_Initialize stays paired with one
      // Pa_Terminate.
      shutdown();  // Shut anything down already running.
    }
    int result = portAudioNative.Pa_Initialize();
    if (result != PA_NO_ERROR) {
      // Terminates even though initialization failed, and leaves initialized false, so a later
      // shutdown will not terminate again.
      portAudioNative.Pa_Terminate();
      throw operationFailureException("Pa_Initialize", result);
    }
    LOG.info("Port Audio Initialized");
    initialized = true;
  }

  /**
   * List the names of the available host APIs.
   */
  public List<String> listAvailableHostApis() {
    int hostApiCount = portAudioNative.Pa_GetHostApiCount();
    List<String> hostApiNames = new ArrayList<>(hostApiCount);
    for (int apiIndex=0;apiIndex<hostApiCount;apiIndex++) {
      PaHostApiInfo apiInfo = portAudioNative.Pa_GetHostApiInfo(apiIndex);
      String hostApiName = apiInfo.name();
      hostApiNames.add(hostApiName);
    }
    return hostApiNames;
  }

  /**
   * List all of the available audio devices on this system.
   */
  public DeviceInfo[] listAvailableDevices() {
    int hostApiCount = portAudioNative.Pa_GetHostApiCount();
    // This loop only logs the host API names; the device loop below looks each API up again by
    // index.
    for (int apiIndex=0;apiIndex<hostApiCount;apiIndex++) {
      PaHostApiInfo apiInfo = portAudioNative.Pa_GetHostApiInfo(apiIndex);
      LOG.info("Host API {}: {}", apiIndex, apiInfo.name());
    }
    int numDevices = portAudioNative.Pa_GetDeviceCount();
    // Indexed by PortAudio device index, so devices[i] always describes device i.
    DeviceInfo[] devices = new DeviceInfo[numDevices];
    for (int i=0;i<numDevices;i++) {
      PaDeviceInfo deviceInfo  = portAudioNative.Pa_GetDeviceInfo(i);
      PaHostApiInfo hostApiInfo = portAudioNative.Pa_GetHostApiInfo(deviceInfo.hostApi());
      // A device with, for example, 0 input and 2 output channels gets PA_NO_DEVICE for input. Its
      // input parameters are then null, and the format probe covers output only.
      int inputDevice = deviceInfo.maxInputChannels() > 0 ? i : PA_NO_DEVICE;
      int outputDevice = deviceInfo.maxOutputChannels() > 0 ? i : PA_NO_DEVICE;
      PaStreamParameters inputParameters;
      if (inputDevice == PA_NO_DEVICE) {
        inputParameters = null;
      } else {
        inputParameters = parametersInjectory.getPaStreamParameters();
        inputParameters.device(inputDevice);
        inputParameters.channelCount(deviceInfo.maxInputChannels());
        inputParameters.sampleFormat(PA_FLOAT_32);
        // Probing uses the low default latency, whereas PortAudioDeviceJni opens streams with the
        // high default latency.
        inputParameters.suggestedLatency(deviceInfo.defaultLowInputLatency());
        inputParameters.hostApiSpecificStreamInfo(null);
      }
      PaStreamParameters outputParameters;
      if (outputDevice == PA_NO_DEVICE) {
        outputParameters = null;
      } else {
        outputParameters = parametersInjectory.getPaStreamParameters();
        outputParameters.device(outputDevice);
        outputParameters.channelCount(deviceInfo.maxOutputChannels());
        outputParameters.sampleFormat(PA_FLOAT_32);
        outputParameters.suggestedLatency(deviceInfo.defaultLowOutputLatency());
        outputParameters.hostApiSpecificStreamInfo(null);
      }
      DeviceInfo deviceObjectInfo = new DeviceInfo();
      List<Integer> supportedSampleRates = new ArrayList<>();
      // setSampleRates copies this list, so the addSampleRate calls below fill the device's copy
      // while supportedSampleRates itself stays empty.
      deviceObjectInfo.setSampleRates(supportedSampleRates);
      // Only 44100 and 48000 Hz are probed, so no other rate ever appears in the list. A rate is
      // added only when PortAudio reports the combined input and output parameters as supported.
      if (portAudioNative.Pa_IsFormatSupported(inputParameters, outputParameters, 44100) == PA_NO_ERROR) {
        deviceObjectInfo.addSampleRate(44100);
      }
      if (portAudioNative.Pa_IsFormatSupported(inputParameters, outputParameters, 48000) == PA_NO_ERROR) {
        deviceObjectInfo.addSampleRate(48000);
      }
      deviceObjectInfo.setName(deviceInfo.name());
      deviceObjectInfo.setDeviceIndex(i);
      // A device with 0 channels in a direction gets an empty array, which getAudioMode then
      // treats as having no such direction.
      deviceObjectInfo.setInputs(createNumberedList(deviceInfo.maxInputChannels(), "Input "));
      deviceObjectInfo.setOutputs(createNumberedList(deviceInfo.maxOutputChannels(), "Output "));
      deviceObjectInfo.setDefaultInputLatency(deviceInfo.defaultLowInputLatency());
      deviceObjectInfo.setDefaultOutputLatency(deviceInfo.defaultLowOutputLatency());
      deviceObjectInfo.setHostApi(hostApiInfo.name());
      LOG.info("{}: {} sampleRates={}", deviceObjectInfo.getHostApi(), deviceObjectInfo.getName(),
          deviceObjectInfo.getSampleRates());
      devices[i] = deviceObjectInfo;
    }
    return devices;
  }

  /**
   * Shutdown the PortAudio system.
   */
  public void shutdown() {
    if (initialized) {
      // The flag is cleared before Pa_Terminate. A failed terminate therefore throws but still
      // leaves this object uninitialized, and the next initialize will not call shutdown again.
      initialized = false;
      int result = portAudioNative.Pa_Terminate();
      if (result != PA_NO_ERROR) {
        throw operationFailureException("Pa_Terminate", result);
      }
    }
  }

  /**
   * Retrieve the last error reported by PortAudio.
   *
   * @return The last error from PortAudio.
   */
  public String getLastHostError() {
    // Reports whatever host error PortAudio recorded last, which may come from any earlier call
    // and not necessarily the most recent one.
    return portAudioNative.Pa_GetLastHostErrorInfo().errorText();
  }

  /*
   * Create an exception related to a failed operation.
   */
  private PortAudioNativeException operationFailureException(String operation, int result) {
    // Logs the host error details first, then the operation message. For example, operation
    // "Pa_Terminate" with result -1 yields "Pa_Terminate failed with error code -1", which also
    // becomes the exception message.
    PaHostErrorInfo hostErrorInfo = portAudioNative.Pa_GetLastHostErrorInfo();
    LOG.error("Retrieve last host error info. apiType={} errorCode={} errorText={}",
        hostErrorInfo.hostApiType(), hostErrorInfo.errorCode(), hostErrorInfo.errorText());
    String message = String.format("%s failed with error code %d", operation, result);
    LOG.error(message);
    return new PortAudioNativeException(message);
  }

  /*
   * Create a list of input or output strings.
   *
   * @param channelCount The number of channels.
   * @param prefix The prefix for the string
   */
  private String[] createNumberedList(int channelCount, String prefix) {
    // One label per channel. A channelCount of 0 returns an empty array.
    String[] names = new String[channelCount];
    for (int i=0;i<channelCount;i++) {
      // Labels count from 1, so 3 channels with prefix "Output " give "Output 1", "Output 2" and
      // "Output 3".
      int deviceNumber = i + 1;
      names[i] = prefix + deviceNumber;
    }
    return names;
  }
}
