/*
 * Drives PortAudio through its JNI binding as one shared audio driver: a primary duplex device for
 * recording and playback, and an output-only secondary device for chat. load starts the native
 * library, and initialize must follow it, because initialize takes the device snapshot that every
 * listing and lookup method reads, settles the host API from preferences, then picks devices and
 * builds the primary processor. Setup fills channel-name lists and name-keyed channel maps that
 * the list and open methods serve. The primary processor can be swapped out for another and
 * restored, and reload or reinitialize repeat setup.
 */
package com.obletor.app.audio.portaudio;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.obletor.app.audio.common.AudioDriver;
import com.obletor.app.audio.common.AudioInputChannel;
import com.obletor.app.audio.common.AudioOutputChannel;
import com.obletor.app.audio.common.AudioProcessor;
import com.obletor.app.audio.common.ChannelMapper;
import com.obletor.app.audio.common.InputChannel;
import com.obletor.app.audio.common.OutputChannel;
import com.obletor.app.audio.common.PrimaryAudioProcessor;
import com.obletor.app.audio.common.PrimaryAudioProcessorInjectory;
import com.obletor.app.audio.format.Float32Reader;
import com.obletor.app.audio.format.Float32Writer;
import com.obletor.app.audio.portaudio.jni.DeviceInfo;
import com.obletor.app.audio.portaudio.jni.PortAudioDeviceJni;
import com.obletor.app.audio.portaudio.jni.PortAudioJni;
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.core.util.OSDetection;
import com.obletor.core.util.OptionalAtomicReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class PortAudioDriver implements AudioDriver
{
    /**
     * Outside Windows and Mac there is no default host API, so the fallback in initialize stores
     * null.
     */
    private static final String DEFAULT_PRIMARY_API = OSDetection.runningInWindows() ? "Windows DirectSound" : OSDetection.runningInMac() ? "Core Audio" : null;
    private static final String DEFAULT_SECONDARY_API = OSDetection.runningInWindows() ? "Windows DirectSound" : OSDetection.runningInMac() ? "Core Audio" : null;
    /**
     * Used when preferences hold no latency offset for the current host API and device pair.
     */
    private static final int DEFAULT_LATENCY_OFFSET = 1610;

    private final PreferencesStore preferences;
    private final PortAudioJni portAudio;
    private final ChannelMapper channelMapper;
    private final PrimaryAudioProcessorInjectory processorInjectory;
    /**
     * Snapshot from the native library, null until initialize runs; it is refreshed only by
     * initialize, so device changes stay unseen until then.
     */
    private DeviceInfo[] portAudioDevices;

    /**
     * The name lists are cleared and refilled on each primary setup, while the maps below are only
     * ever added to, so a name reused by a later device replaces the earlier channel.
     */
    private final List<String> inputNames = new ArrayList<>();
    private final List<String> outputNames = new ArrayList<>();
    private final Map<String, AudioInputChannel> audioPrimaryInputs = new ConcurrentHashMap<>();
    private final Map<String, AudioOutputChannel> audioPrimaryOutputs = new ConcurrentHashMap<>();
    private String primaryHostApi = DEFAULT_PRIMARY_API;
    /**
     * Final, so secondary outputs are always listed under the OS default host API.
     */
    private final String secondaryHostApi = DEFAULT_SECONDARY_API;
    private PortAudioDeviceJni primaryDevice;

    /**
     * Set on every setup to the chosen device, or empty when no valid device exists.
     */
    private OptionalAtomicReference<DeviceInfo> primaryRecordingDevice;
    private OptionalAtomicReference<DeviceInfo> primaryPlaybackDevice;
    private PortAudioDevice secondaryDevice;
    private PrimaryAudioProcessor primaryAudioProcessor;


    /**
     * Collaborators are pulled from the injector, and no native work happens here; that waits for
     * load.
     */
    @Inject
    public PortAudioDriver(Injector injector)
    {
        this.portAudio = injector.getInstance(PortAudioJni.class);
        this.preferences = injector.getInstance(PreferencesStore.class);
        this.channelMapper = injector.getInstance(ChannelMapper.class);
        this.processorInjectory = injector.getInstance(PrimaryAudioProcessorInjectory.class);
    }

    @Override
    public void load()
    {
        portAudio.initialize();
    }

    @Override
    public void initialize()
    {
        portAudioDevices = portAudio.listAvailableDevices();

        final String driverApi = preferences.getPrimaryDriverApi();
        // A stored API is kept only if the native library reports it as available now; otherwise
        // the OS default replaces it and is written back, so a stale choice does not persist.
        if (driverApi != null && portAudio.listAvailableHostApis().contains(driverApi))
        {
            primaryHostApi = driverApi;
        }
        else
        {
            primaryHostApi = DEFAULT_PRIMARY_API;
            preferences.setPrimaryDriverApi(primaryHostApi);
        }

        setupPrimaryAudio();
    }

    @Override
    public void reload()
    {
        // Shutting the native library down and loading it again also refreshes the device
        // snapshot, unlike reinitialize.
        shutdown();
        load();
        initialize();
    }

    @Override
    public void reinitialize()
    {
        // Stops the running device before devices are picked again; the snapshot and
        // primaryHostApi stay as they are.
        stopPrimaryAudio();

        setupPrimaryAudio();
    }

    private void setupPrimaryAudio()
    {
        setupPrimaryAudioDevice();
        setupPrimaryAudioProcessing();
    }

    @Override
    public void overridePrimaryAudio(final AudioProcessor audioProcessor)
    {
        // The substitute gets the current processor's latencies; both primaryAudioProcessor and
        // primaryDevice must exist, so a successful setup must come first.
        audioProcessor.updateLatencies(primaryAudioProcessor.getInputLatency(), primaryAudioProcessor.getOutputLatency());
        primaryDevice.setAudioProcessor(audioProcessor);
    }

    @Override
    public void restorePrimaryAudio()
    {
        // With no primary device this does nothing.
        if (primaryDevice != null)
        {
            primaryDevice.setAudioProcessor(primaryAudioProcessor);
        }
    }

    @Override
    public void startPrimaryAudio()
    {
        if (primaryDevice != null)
        {
            primaryDevice.start();
        }
        else
        {
            // Logs instead of throwing, so callers go on without audio.
            log.warn("Cannot start primary audio.  No valid device present");
        }
    }

    @Override
    public void stopPrimaryAudio()
    {
        if (primaryDevice != null)
        {
            primaryDevice.stop();
        }
    }

    @Override
    public void shutdown()
    {
        // Audio is stopped before the native library is shut down.
        stopPrimaryAudio();
        portAudio.shutdown();
    }

    @Override
    public List<String> listDriverApis()
    {
        return portAudio.listAvailableHostApis();
    }

    public String getPrimaryHostApi()
    {
        return primaryHostApi;
    }

    /**
     * Only the field changes: the next setupPrimaryAudio uses it, but initialize overwrites it
     * from preferences.
     */
    public void setPrimaryHostApi(final String driverApiName)
    {
        this.primaryHostApi = driverApiName;
    }

    @Override
    public List<String> listPrimaryInputDevices()
    {
        return listInputsByDriverApi(primaryHostApi);
    }

    @Override
    public List<String> listInputsByDriverApi(final String driverApiName)
    {
        // Names of devices on that API that support 44100 Hz and have at least one input, sorted
        // alphabetically.
        return getValidInputDevicesStream(driverApiName)
            .map(DeviceInfo::getName)
            .sorted()
            .collect(Collectors.toList());
    }

    @Override
    public List<String> listPrimaryOutputDevices()
    {
        return listOutputsByDriverApi(primaryHostApi);
    }

    @Override
    public List<String> listSecondaryOutputDevices()
    {
        return listOutputsByDriverApi(secondaryHostApi);
    }

    @Override
    public List<String> listOutputsByDriverApi(final String driverApiName)
    {
        return getValidOutputDevicesStream(driverApiName)
                .map(DeviceInfo::getName)
                .sorted()
                .collect(Collectors.toList());
    }

    public DeviceInfo[] listPortAudioDevices()
    {
        // The shared snapshot array itself, null before initialize.
        return portAudioDevices;
    }

    @Override
    public InputChannel openPrimaryAudioInput(final String inputName)
    {
        // Channels exist only for names built during setup; an unknown name gives null.
        final InputChannel portAudioInputChannel = audioPrimaryInputs.get(inputName);
        if (portAudioInputChannel == null)
        {
            return null;
        }

        // The same channel instance is configured again on each open.
        channelMapper.configureInputChannel(portAudioInputChannel);
        return portAudioInputChannel;
    }

    @Override
    public OutputChannel openPrimaryAudioOutput(final String outputName)
    {
        final OutputChannel portAudioOutputChannel = audioPrimaryOutputs.get(outputName);
        if (portAudioOutputChannel == null)
        {
            return null;
        }

        channelMapper.configureOutputChannel(portAudioOutputChannel);
        return portAudioOutputChannel;
    }

    @Override
    public List<String> listPrimaryInputs()
    {
        // The live internal list, so its contents change on the next setup.
        return inputNames;
    }

    @Override
    public List<String> listPrimaryOutputs()
    {
        return outputNames;
    }

    @Override
    public List<String> listSecondaryOutputNames()
    {
        final String deviceName = preferences.getChatAudioOutputDevice();
        if (deviceName == null)
        {
            return List.of();
        }

        // The chat device name must match exactly, case included, on any host API; orElseThrow
        // throws NoSuchElementException when no device has that name.
        final Optional<DeviceInfo> outputDevice = Stream.of(portAudioDevices).filter(deviceInfo -> deviceInfo.getName().contentEquals(deviceName)).findFirst();
        final DeviceInfo outputDeviceInfo = outputDevice.orElseThrow();
        return List.of(outputDeviceInfo.getOutputs());
    }

    @Override
    public void startSecondaryProcessor(final AudioProcessor audioProcessor)
    {
        // A new device is opened on each call and replaces the previous reference; the processor
        // is attached before start.
        openSecondaryOutputDevice();
        secondaryDevice.setProcessor(audioProcessor);
        secondaryDevice.start();
    }

    @Override
    public void stopSecondaryProcessor(final AudioProcessor audioProcessor)
    {
        // Stops the device opened by the latest startSecondaryProcessor.
        secondaryDevice.stop();
    }

    private void openSecondaryOutputDevice()
    {
        final String deviceName = preferences.getChatAudioOutputDevice();
        final Optional<DeviceInfo> outputDevice = Stream.of(portAudioDevices).filter(deviceInfo -> deviceInfo.getName().contentEquals(deviceName)).findFirst();
        final DeviceInfo outputDeviceInfo = outputDevice.orElseThrow();
        // -1: output-only device, no input
        final PortAudioDeviceJni jniDevice = portAudio.openPortAudioDevice(-1, outputDeviceInfo.getDeviceIndex(), 44100);
        secondaryDevice = new PortAudioDevice(jniDevice);
    }

    private Stream<DeviceInfo> getValidDevicesStream(final String driverApiName)
    {
        // A valid device belongs to the given host API and lists 44100 among its sample rates.
        return Stream.of(portAudioDevices)
                .filter(d -> d.getHostApi().contentEquals(driverApiName))
                .filter(d -> d.getSampleRates().contains(44100));
    }

    private void setupPrimaryAudioDevice()
    {
        // Picks the valid input whose name equals the stored preference ignoring case, e.g. "usb
        // mic" matches "USB Mic"; if none matches, or the preference is null (equalsIgnoreCase
        // returns false), the first valid input in snapshot order is taken; otherwise the result
        // is empty.
        primaryRecordingDevice = OptionalAtomicReference.of(
            getValidInputDevicesStream(primaryHostApi)
                .filter(d -> d.getName().equalsIgnoreCase(preferences.getRecordingDevice()))
                .findFirst()
                .or(() -> getValidInputDevicesStream(primaryHostApi).findFirst())
                .or(Optional::empty)
        );

        // Same selection for playback, using the playback preference and valid outputs.
        primaryPlaybackDevice = OptionalAtomicReference.of(
            getValidOutputDevicesStream(primaryHostApi)
                .filter(d -> d.getName().equalsIgnoreCase(preferences.getPlaybackDevice()))
                .findFirst()
                .or(() -> getValidOutputDevicesStream(primaryHostApi).findFirst())
                .or(Optional::empty)
        );
    }

    private void setupPrimaryAudioProcessing()
    {
        // Without both devices nothing is touched: primaryDevice, the processor and the channel
        // lists keep their earlier values.
        if (primaryPlaybackDevice.isPresent() && primaryRecordingDevice.isPresent())
        {
            DeviceInfo playbackDevice = primaryPlaybackDevice.orElseThrow();
            DeviceInfo recordingDevice = primaryRecordingDevice.orElseThrow();
            // One duplex device joins the recording device's index and the playback device's index
            // at 44100 Hz.
            primaryDevice = portAudio.openPortAudioDevice(recordingDevice.getDeviceIndex(), playbackDevice.getDeviceIndex(), 44100);

            final List<AudioInputChannel> inputChannels = new ArrayList<>();
            final List<AudioOutputChannel> outputChannels = new ArrayList<>();

            inputNames.clear();
            outputNames.clear();

            for (String inputName : recordingDevice.getInputs())
            {
                inputNames.add(inputName);
                // Each channel gets its own Float32Reader, so channels share no reader state.
                AudioInputChannel inputChannel = new AudioInputChannel(inputName, new Float32Reader());
                inputChannels.add(inputChannel);
                audioPrimaryInputs.put(inputName, inputChannel);
            }

            for (String outputName : playbackDevice.getOutputs())
            {
                outputNames.add(outputName);
                // Each channel likewise gets its own Float32Writer.
                AudioOutputChannel outputChannel = new AudioOutputChannel(outputName, new Float32Writer());
                outputChannels.add(outputChannel);
                audioPrimaryOutputs.put(outputName, outputChannel);
            }

            // Offset looked up by host API plus both device names, e.g. no stored value gives
            // 1610.
            final int latencyOffset = getPrimaryLatencyOffset(recordingDevice.getName(), playbackDevice.getName());
            primaryAudioProcessor = processorInjectory.createAudioProcessor(inputChannels, outputChannels, latencyOffset);
            // The processor is attached at setup, so a later startPrimaryAudio has something to
            // run.
            primaryDevice.setAudioProcessor(primaryAudioProcessor);
        }
    }

    private Stream<DeviceInfo> getValidInputDevicesStream(String hostApi)
    {
        return getValidDevicesStream(hostApi)
                .filter(d -> d.getInputs().length > 0);
    }

    private Stream<DeviceInfo> getValidOutputDevicesStream(String hostApi)
    {
        return getValidDevicesStream(hostApi)
                .filter(d -> d.getOutputs().length > 0);
    }

    private int getPrimaryLatencyOffset(final String inputDevice, final String outputDevice)
    {
        final Integer latencyOffset = preferences.getDriverApiLatencyOffset(primaryHostApi, inputDevice, outputDevice);
        // A null from preferences means no stored offset, so the default applies.
        return latencyOffset == null ? DEFAULT_LATENCY_OFFSET : latencyOffset;
    }
}
