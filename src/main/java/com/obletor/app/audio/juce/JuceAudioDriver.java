/*
 * Drives audio through two device managers made by a factory: a primary one for the configured
 * recording and playback devices and their channels, and a secondary one for chat output. The
 * secondary one is set up only when chat output differs from playback. Calls must run in order:
 * load creates and initializes both managers, then initialize checks stored preferences against
 * scanned devices, rebuilds channels and sets up devices, and only then can startPrimaryAudio run.
 * The sharedSecondary flag set in initialize picks which manager serves secondary listing and
 * processors. Preferences are both read and rewritten, so stored devices the compatibility layer
 * no longer accepts are replaced with the defaults it reports.
 */
package com.obletor.app.audio.juce;

import com.google.inject.Inject;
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
import com.obletor.app.preferences.PreferencesStore;
import com.obletor.core.util.OSDetection;
import com.obletor.javacpp.media.juce.JuceEvents;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Singleton
public class JuceAudioDriver implements AudioDriver {
    /**
     * Chosen per platform at class load, and stored only when the saved primary API is null or not
     * among listDriverApis.
     */
    private static final String DEFAULT_PRIMARY_API = OSDetection.runningInWindows() ? "Windows Audio"
            : OSDetection.runningInMac() ? "CoreAudio"
            : "ALSA";
    /**
     * The secondary API is never read from preferences, so chat device checks, listing and setup
     * always use this fixed value whatever primary API is chosen.
     */
    private static final String DEFAULT_SECONDARY_API = OSDetection.runningInWindows() ? "Windows Audio"
            : OSDetection.runningInMac() ? "CoreAudio"
            : "ALSA";
    /**
     * Fallback in getPrimaryLatencyOffset when preferences hold no offset for the current API and
     * device pair.
     */
    private static final int DEFAULT_LATENCY_OFFSET = 1600;
    /**
     * Passed as the input device when the secondary manager is set up for output only.
     */
    private static final String NO_DEVICE = "";

    private final JuceEvents juceEvents;
    private final ChannelMapper channelMapper;
    private final PreferencesStore preferences;
    private final DeviceCompatibility deviceCompatibility;
    private final DeviceManagerFactory deviceManagerFactory;
    private final PrimaryAudioProcessorInjectory primaryAudioProcessorInjectory;
    /**
     * Both managers are null until load and again after shutdown; most methods use them without a
     * null check, so load must come first.
     */
    private DeviceManager primaryDeviceManager;
    private DeviceManager secondaryDeviceManager;
    /**
     * True when the playback and chat output preferences name the same device; secondary listing
     * and processors then go through the primary manager, and the secondary manager is not set up.
     */
    private boolean sharedSecondary;
    /**
     * Copy-on-write lists, so code iterating them, such as a processor holding these lists, sees a
     * snapshot while configureAudioChannels clears and refills them.
     */
    private final List<AudioInputChannel> inputChannels;
    private final List<AudioOutputChannel> outputChannels;

    /**
     * Non-null only between startPrimaryAudio and stopPrimaryAudio; stopPrimaryAudio uses it as
     * the running flag.
     */
    private PrimaryAudioProcessor primaryAudioProcessor;

    @Inject
    public JuceAudioDriver(
            JuceEvents juceEvents,
            ChannelMapper channelMapper,
            PreferencesStore preferences,
            DeviceCompatibility deviceCompatibility,
            DeviceManagerFactory deviceManagerFactory,
            PrimaryAudioProcessorInjectory primaryAudioProcessorInjectory) {
        this.inputChannels = new CopyOnWriteArrayList<>();
        this.outputChannels = new CopyOnWriteArrayList<>();
        this.juceEvents = juceEvents;
        this.channelMapper = channelMapper;
        this.preferences = preferences;
        this.deviceCompatibility = deviceCompatibility;
        this.deviceManagerFactory = deviceManagerFactory;
        this.primaryAudioProcessorInjectory = primaryAudioProcessorInjectory;
    }

    @Override
    public void load() {
        // JUCE is initialised before any device manager is created or initialized.
        juceEvents.initialiseJuce_GUI();

        primaryDeviceManager = deviceManagerFactory.createDeviceManager();
        primaryDeviceManager.initialize();
        secondaryDeviceManager = deviceManagerFactory.createDeviceManager();
        secondaryDeviceManager.initialize();
    }

    @Override
    public void reload() {

    }

    @Override
    public void initialize() {
        // The scan runs first so the preference checks and channel lists below see the current
        // devices.
        deviceCompatibility.scanForDevices();
        setupPrimaryDriverApi();
        configureAudioChannels();
        // Channel counts come from the lists just rebuilt, so the device is opened with one slot
        // per named input and output.
        primaryDeviceManager.setupDevice(
                inputChannels.size(),
                outputChannels.size(),
                preferences.getRecordingDevice(),
                preferences.getPlaybackDevice(),
                preferences.getPrimaryDriverApi());
        // When chat output matches playback, the secondary manager keeps the state load left it
        // in.
        if (preferences.getPlaybackDevice().equals(preferences.getChatAudioOutputDevice())) {
            sharedSecondary = true;
        } else {
            sharedSecondary = false;
            // Output only: zero inputs and two outputs, on the fixed secondary API.
            secondaryDeviceManager.setupDevice(
                    0,
                    2,
                    NO_DEVICE,
                    preferences.getChatAudioOutputDevice(),
                    DEFAULT_SECONDARY_API);
        }
    }

    @Override
    public void reinitialize() {
        // Both managers are stopped, then reused by initialize; load is not repeated.
        stopPrimaryAudio();
        stopSecondaryAudio();
        initialize();
    }

    /**
     * The primary API is fixed first because the two primary device checks read it back from
     * preferences. Chat devices are checked against the secondary API instead.
     */
    private void setupPrimaryDriverApi() {
        updatePrimaryDriverApi();
        updateInputPreference(preferences.getPrimaryDriverApi(),
                preferences.getRecordingDevice(),
                preferences::setRecordingDevice);
        updateOutputPreference(preferences.getPrimaryDriverApi(),
                preferences.getPlaybackDevice(),
                preferences::setPlaybackDevice);
        updateInputPreference(DEFAULT_SECONDARY_API,
                preferences.getChatAudioInputDevice(),
                preferences::setChatAudioInputDevice);
        updateOutputPreference(DEFAULT_SECONDARY_API,
                preferences.getChatAudioOutputDevice(),
                preferences::setChatAudioOutputDevice);
    }

    private void updatePrimaryDriverApi() {
        String driverApi = preferences.getPrimaryDriverApi();
        if (driverApi == null || !listDriverApis().contains(driverApi)) {
            preferences.setPrimaryDriverApi(DEFAULT_PRIMARY_API);
        }
    }

    /**
     * Asks for a valid input device for this API given the stored name; updatePreference writes it
     * back only when it differs.
     */
    private void updateInputPreference(String driverApi, String deviceName, Consumer<String> preferenceUpdate) {
        String validDefault = deviceCompatibility.findDefaultForInputDevice(driverApi, deviceName);
        updatePreference(deviceName, validDefault, preferenceUpdate);
    }

    private void updateOutputPreference(String driverApi, String deviceName, Consumer<String> preferenceUpdate) {
        String validDefault = deviceCompatibility.findDefaultForOutputDevice(driverApi, deviceName);
        updatePreference(deviceName, validDefault, preferenceUpdate);
    }

    /**
     * For example, stored "Mic A" with default "Mic A" is left as is, while a stored null or a
     * vanished "Mic B" is replaced by the default.
     */
    private void updatePreference(String deviceName, String validDefault, Consumer<String> preferenceUpdate) {
        if (deviceName == null || !deviceName.equals(validDefault)) {
            preferenceUpdate.accept(validDefault);
        }
    }

    /**
     * Lists and mapper are cleared before rebuilding, so a repeated initialize does not add
     * duplicate channels.
     */
    private void configureAudioChannels() {
        inputChannels.clear();
        outputChannels.clear();
        channelMapper.clear();

        // Names come from the stored recording device's info; an unknown or null device gives no
        // input channels.
        List<String> inputChannelNames = listPrimaryInputs();
        for (String inputName : inputChannelNames) {
            AudioInputChannel inputChannel = new AudioInputChannel(inputName, new Float32Reader());
            channelMapper.configureInputChannel(inputChannel);
            inputChannels.add(inputChannel);
        }

        List<String> outputChannelNames = listPrimaryOutputs();
        for (String outputName : outputChannelNames) {
            AudioOutputChannel outputChannel = new AudioOutputChannel(outputName, new Float32Writer());
            channelMapper.configureOutputChannel(outputChannel);
            outputChannels.add(outputChannel);
        }
    }

    @Override
    public void startPrimaryAudio() {
        // The offset is looked up for the manager's current API and device pair.
        int latencyOffset = getPrimaryLatencyOffset(
                primaryDeviceManager.getInputDevice(),
                primaryDeviceManager.getOutputDevice());
        // A new processor is built on every start, over the same shared channel lists.
        primaryAudioProcessor = primaryAudioProcessorInjectory
                .createAudioProcessor(inputChannels, outputChannels, latencyOffset);
        primaryDeviceManager.startProcessor(primaryAudioProcessor);
    }

    @Override
    public void stopPrimaryAudio() {
        // Does nothing when no processor was started, so a second call or a call before start is
        // harmless.
        if (primaryAudioProcessor != null) {
            primaryDeviceManager.stop();
            primaryAudioProcessor = null;
        }
    }

    @Override
    public void shutdown() {
        // Teardown runs in reverse of load: audio is stopped, managers are closed, then JUCE is
        // shut down.
        stopPrimaryAudio();
        stopSecondaryAudio();
        closeDeviceManagers();
        juceEvents.shutdownJuce_GUI();
    }

    @Override
    public List<String> listDriverApis() {
        return deviceCompatibility.listDriverApis();
    }

    @Override
    public List<String> listPrimaryInputDevices() {
        String driverApi = preferences.getPrimaryDriverApi();

        return deviceCompatibility.listInputDevices(driverApi);
    }

    @Override
    public List<String> listPrimaryOutputDevices() {
        String driverApi = preferences.getPrimaryDriverApi();

        return deviceCompatibility.listOutputDevices(driverApi);
    }

    @Override
    public List<String> listSecondaryOutputDevices() {
        // Follows the flag from the last initialize; before any initialize it is false, so the
        // secondary manager answers.
        if (sharedSecondary) {
            return primaryDeviceManager.listDevicesByApi(preferences.getPrimaryDriverApi(), false);
        }
        return secondaryDeviceManager.listDevicesByApi(DEFAULT_SECONDARY_API, false);
    }

    @Override
    public List<String> listInputsByDriverApi(String driverApiName) {
        return deviceCompatibility.listInputDevices(driverApiName);
    }

    @Override
    public List<String> listOutputsByDriverApi(String driverApiName) {
        return deviceCompatibility.listOutputDevices(driverApiName);
    }

    @Override
    public void overridePrimaryAudio(AudioProcessor audioProcessor) {
        primaryDeviceManager.overrideAudioProcessors(audioProcessor);
    }

    @Override
    public void restorePrimaryAudio() {
        primaryDeviceManager.restoreAudioProcessors();
    }

    @Override
    public InputChannel openPrimaryAudioInput(String inputName) {
        // Returns null when the mapper has no channel by that name; otherwise the existing channel
        // is configured again rather than a new one created.
        InputChannel inputChannel = channelMapper.getInput(inputName);
        if (inputChannel == null) {
            return null;
        }
        channelMapper.configureInputChannel(inputChannel);
        return inputChannel;
    }

    @Override
    public OutputChannel openPrimaryAudioOutput(String outputName) {
        // Same lookup as openPrimaryAudioInput, for outputs.
        OutputChannel outputChannel = channelMapper.getOutput(outputName);
        if (outputChannel == null) {
            return null;
        }
        channelMapper.configureOutputChannel(outputChannel);
        return outputChannel;
    }

    @Override
    public List<String> listPrimaryInputs() {
        // An empty list is returned when the recording device is null or unknown for the primary
        // API; listPrimaryOutputs does the same for playback.
        String driverApi = preferences.getPrimaryDriverApi();

        String inputDevice = preferences.getRecordingDevice();
        if (inputDevice != null) {
            Optional<DeviceInfo> deviceInfo = deviceCompatibility.getInputDeviceInfo(driverApi, inputDevice);
            if (deviceInfo.isPresent()) {
                return deviceInfo.get().getInputNames();
            }
        }
        return List.of();
    }

    @Override
    public List<String> listPrimaryOutputs() {
        String driverApi = preferences.getPrimaryDriverApi();

        String outputDevice = preferences.getPlaybackDevice();
        if (outputDevice != null) {
            Optional<DeviceInfo> deviceInfo = deviceCompatibility.getOutputDeviceInfo(driverApi, outputDevice);
            if (deviceInfo.isPresent()) {
                return deviceInfo.get().getOutputNames();
            }
        }
        return List.of();
    }

    @Override
    public List<String> listSecondaryOutputNames() {
        // Looked up under the fixed secondary API, not the primary one.
        String outputDeviceName = preferences.getChatAudioOutputDevice();
        if (outputDeviceName != null) {
            Optional<DeviceInfo> outputDeviceInfo = deviceCompatibility.getOutputDeviceInfo(DEFAULT_SECONDARY_API,
                    outputDeviceName);
            if (outputDeviceInfo.isPresent()) {
                return outputDeviceInfo.get().getOutputNames();
            }
        }
        return List.of();
    }

    @Override
    public void startSecondaryProcessor(AudioProcessor audioProcessor) {
        // stopSecondaryProcessor picks the manager by the same flag, so a processor is stopped
        // where it was started as long as no initialize changes the flag in between.
        if (sharedSecondary) {
            primaryDeviceManager.startProcessor(audioProcessor);
        } else {
            secondaryDeviceManager.startProcessor(audioProcessor);
        }
    }

    @Override
    public void stopSecondaryProcessor(AudioProcessor audioProcessor) {
        if (sharedSecondary) {
            primaryDeviceManager.stopProcessor(audioProcessor);
        } else {
            secondaryDeviceManager.stopProcessor(audioProcessor);
        }
    }

    /**
     * Each manager is nulled after closing, so a second shutdown skips the close.
     */
    private void closeDeviceManagers() {
        if (primaryDeviceManager != null) {
            primaryDeviceManager.close();
            primaryDeviceManager = null;
        }
        if (secondaryDeviceManager != null) {
            secondaryDeviceManager.close();
            secondaryDeviceManager = null;
        }
    }

    /**
     * Also runs when chat output is shared and the secondary manager was never set up.
     */
    private void stopSecondaryAudio() {
        if (secondaryDeviceManager != null) {
            secondaryDeviceManager.stop();
        }
    }

    /**
     * Returns the stored offset for the primary API and device pair, or DEFAULT_LATENCY_OFFSET
     * when preferences return null.
     */
    private int getPrimaryLatencyOffset(String inputDevice, String outputDevice) {
        Integer latencyOffset = preferences.getDriverApiLatencyOffset(
                primaryDeviceManager.getDriverApi(), inputDevice, outputDevice);
        return latencyOffset == null ? DEFAULT_LATENCY_OFFSET : latencyOffset;
    }
}
