/*
 * Contract for the platform audio backend. It covers lifecycle calls, device and channel listings
 * per driver API, opening primary input and output channels, and swapping in or adding processors
 * on the primary and secondary audio paths.
 */
package com.obletor.app.audio.common;

import java.util.List;

public interface AudioDriver {

    /**
     * Placeholder name for a listing that has no channels.
     */
    String NO_CHANNELS_AVAILABLE = "<No Channels Available>";

    void load();

    void reload();

    void initialize();

    void reinitialize();

    void startPrimaryAudio();

    void stopPrimaryAudio();

    void overridePrimaryAudio(AudioProcessor proxyProcessor);

    void restorePrimaryAudio();

    void shutdown();

    List<String> listDriverApis();

    List<String> listPrimaryInputDevices();

    List<String> listPrimaryOutputDevices();

    List<String> listSecondaryOutputDevices();

    List<String> listInputsByDriverApi(String driverApi);

    List<String> listOutputsByDriverApi(String driverApi);

    /**
     * @param name name of the primary input to open
     */
    InputChannel openPrimaryAudioInput(String name);

    /**
     * @param name name of the primary output to open
     */
    OutputChannel openPrimaryAudioOutput(String name);

    List<String> listPrimaryInputs();

    List<String> listPrimaryOutputs();

    List<String> listSecondaryOutputNames();

    void startSecondaryProcessor(AudioProcessor processor);

    void stopSecondaryProcessor(AudioProcessor processor);
}
