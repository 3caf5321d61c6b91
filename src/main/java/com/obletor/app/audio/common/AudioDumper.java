/*
 * Writes the last captured debug audio of the first two primary outputs to a 16-bit stereo WAV
 * file, and logs then resets the call-duration histogram. Debug capture in the mixer is paused
 * while the ring buffers are drained, and a finally block turns it back on whatever the outcome.
 */
package com.obletor.app.audio.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obletor.app.audio.sequencer.Mixer;
import com.obletor.core.util.AudioUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import lombok.extern.slf4j.Slf4j;

@Singleton
@Slf4j
public class AudioDumper {

    private final ChannelMapper channelMapper;

    private final AudioDriver audioDriver;

    private final Mixer mixer;

    private final AudioBufferSwapTimer audioTimer;

    @Inject
    public AudioDumper(AudioDriver audioDriver, ChannelMapper channelMapper, Mixer mixer, AudioBufferSwapTimer audioTimer) {
        this.channelMapper = channelMapper;
        this.audioDriver = audioDriver;
        this.mixer = mixer;
        this.audioTimer = audioTimer;
    }

    public void dumpAudio() {
        try {
            // Turns off debug capture so the ring buffers stop filling, then waits one second
            // before reading them.
            mixer.enableDebug(false);
            Thread.sleep(1000);
            // Outputs 0 and 1 are taken as left and right. getValues drains each ring buffer, so a
            // second dump only sees audio captured after this one.
            float[] left = getDebugBuffer(0);
            float[] right = getDebugBuffer(1);

            // Uses the shorter channel so that every frame has both samples.
            int mixSampleLength = Math.min(left.length, right.length);
            int bufferSizeInSamples = mixSampleLength << 2;  // times four, two bytes per sample, two channels
            // Four bytes per frame, two 16-bit samples, written little-endian to match the WAV
            // format below.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mixSampleLength << 2);  // times four, two bytes per sample, two channels
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            for (int samplePosition = 0; samplePosition < mixSampleLength; samplePosition++) {
                int bufferPosition = samplePosition % bufferSizeInSamples;
                byteBuffer.putShort(AudioUtil.floatSampleToShort(left[bufferPosition]));
                byteBuffer.putShort(AudioUtil.floatSampleToShort(right[bufferPosition]));
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(byteBuffer.array());

            // 44.1 kHz, 16-bit, stereo, signed, little-endian; the stream length is counted in
            // frames, which equals mixSampleLength.
            AudioFormat wav = new AudioFormat(44100f, 16, 2, true, false);
            AudioInputStream ais = new AudioInputStream(bis, wav, mixSampleLength);
            File dumpFile = new File("audio-dump.wav");
            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, dumpFile);
        } catch (Exception e) {
            log.error("Failed to dump audio debug buffer.", e);
        } finally {
            mixer.enableDebug(true);
        }
    }

    public void dumpAudioTimings() {
        // Logs before resetting so the report covers everything counted since the previous reset.
        audioTimer.logStatus();
        audioTimer.reset();
    }

    private float[] getDebugBuffer(int channelNumber) {
        List<String> outputs = audioDriver.listPrimaryOutputs();
        return channelMapper.getOutput(outputs.get(channelNumber)).getDebugBuffer().getValues();
    }
}
