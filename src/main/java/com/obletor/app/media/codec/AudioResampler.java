/*
 * Converts audio between sample rates, formats and channel counts in fixed-size frames. Input
 * frames of any length are appended to a FIFO in the input format. Whenever the FIFO holds at
 * least outputFrameSize samples, one block is read into a scratch buffer, converted by swresample
 * into a single reusable output frame, stamped with a pts from the timestamp translator, and
 * passed to the consumer. Samples short of a block wait in the FIFO for the next call.
 */
package com.obletor.app.media.codec;

import com.obletor.app.media.capture.AudioTimestampTranslator;
import com.obletor.app.media.libav.AvUtilLib;
import com.obletor.app.media.libav.SwResampleLib;

import java.util.function.Consumer;

import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.ShortPointer;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.swresample;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioResampler {
    private final swresample.SwrContext resamplerContext;
    private final PointerPointer<ShortPointer> inputFrameSamplesToConvert;
    private final avutil.AVFrame outputFrame;
    private final avutil.AVAudioFifo fifo;
    private final int outputFrameSize;
    private long prevPts;
    private final AudioTimestampTranslator tsTranslator;
    
    private final AvUtilLib avUtilLib;
    private final SwResampleLib swResampleLib;
    
    private final static Logger LOG = LoggerFactory.getLogger(AudioResampler.class);
    
    public AudioResampler(AudioResamplerConfig config, AvUtilLib avUtilLib, SwResampleLib swResampleLib) {
        this.avUtilLib = avUtilLib;
        this.swResampleLib = swResampleLib;

        resamplerContext = swResampleLib.allocateSwr();
        
        //Set opts
        avUtilLib.setSwrContextOption(resamplerContext, "in_channel_count", config.getInputChannels(), 0);
        avUtilLib.setSwrContextOption(resamplerContext, "in_sample_rate", config.getInputSampleRate(), 0);
        avUtilLib.setSwrSampleFormat(resamplerContext, "in_sample_fmt", config.getInputSampleFormat(), 0);
        avUtilLib.setSwrContextOption(resamplerContext, "out_channel_count", config.getOutputChannels(), 0);
        avUtilLib.setSwrContextOption(resamplerContext, "out_sample_rate", config.getOutputSampleRate(), 0);
        avUtilLib.setSwrSampleFormat(resamplerContext, "out_sample_fmt", config.getOutputSampleFormat(), 0);
        // The options go on before initSwrContext, which reads them when it initializes the
        // context.
        avUtilLib.setSwrContextOption(resamplerContext, "async", 1.0, 0);

        //Init swr
        swResampleLib.initSwrContext(resamplerContext);

        
        //Alloc temp frame
        inputFrameSamplesToConvert = new PointerPointer<>(config.getInputChannels());
        
        //Alloc samples to be used for conversion
        avUtilLib.allocateSamples(inputFrameSamplesToConvert, null, config.getInputChannels(), config.getOutputFrameSize(), config.getInputSampleFormat(), 0);
        
        //Alloc output frame
        outputFrame = avUtilLib.allocateFrame();
        outputFrameSize = config.getOutputFrameSize();
        outputFrame.nb_samples(outputFrameSize);
        outputFrame.channel_layout(config.getOutputChannelLayout());
        outputFrame.format(config.getOutputSampleFormat());
        outputFrame.sample_rate(config.getOutputSampleRate());
        
        //Alloc frame buffers
        avUtilLib.getFrameBuffer(outputFrame, 0);
        
        //Alloc fifo
        fifo = avUtilLib.allocateAudioFifo(config.getInputSampleFormat(), config.getInputChannels(), 1);
        
        //Timestamp translator
        this.tsTranslator = new AudioTimestampTranslator(0, outputFrameSize, config.getOutputSampleRate());
    }
    
    /**
     * Example with outputFrameSize 1024: 300 samples are left over and a 1024-sample frame
     * arrives. The FIFO grows to 1324 and one block is converted with frame number 0 and
     * fifoStartSize 300. The remaining 300 samples wait, and a call that leaves fewer than 1024
     * samples yields no output.
     */
    public void convert(avutil.AVFrame inputFrame, Consumer<avutil.AVFrame> convertedFrameConsumer) {
        int inputFrameSize = inputFrame.nb_samples();
        PointerPointer<?> inputAudioData = inputFrame.data();
        int fifoStartSize = avUtilLib.getAudioFifoSize(fifo);
        
        //Expand fifo
        avUtilLib.reallocateAudioFifo(fifo, fifoStartSize + inputFrameSize);
        
        //Write samples to fifo
        avUtilLib.writeAudioFifo(fifo, inputAudioData, inputFrameSize);
        
        //Keep input pts
        long inputPts = inputFrame.pts();
        
        int outputFrameNumber = 0;
        if (LOG.isDebugEnabled()) {
            LOG.debug("Input audio frame size={} pts={}", inputFrameSize, inputPts);
        }

        //Convert while the fifo holds enough samples for a full output frame
        while (avUtilLib.getAudioFifoSize(fifo) >= outputFrameSize) {
            //Read samples for conversion
            avUtilLib.readAudioFifo(fifo, inputFrameSamplesToConvert, outputFrameSize);
            
            //Convert
            swResampleLib.convertAudio(resamplerContext,
                outputFrame.data(), outputFrameSize,
                inputFrameSamplesToConvert, outputFrameSize);
            
            // The translator gets the input pts, the number of samples already waiting before this
            // input frame, and the index of this output frame within the current call.
            long outputPts = tsTranslator.getOutputTimestamp(inputPts, fifoStartSize, outputFrameNumber++);
            // The delta only feeds the debug log, and prevPts carries the last output pts across
            // calls for it.
            long delta = (outputPts - prevPts);
            prevPts = outputPts;
            
            outputFrame.pts(outputPts);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Converted audio frame inputPts={} outputPts={} delta={}", inputPts, outputPts, delta);
            }
            
            //Output converted frame
            convertedFrameConsumer.accept(outputFrame);
        }
    }
}
