/*
 * Decodes incoming chat video packets and turns the decoded frames into JavaFX images.
 * decodePacket hands each decoded frame to the caller's callback, which can pass it to
 * convertFrameToImage. The decoder and converter are created once per instance, and close releases
 * the decoder.
 */
package com.obletor.app.ui.controller.chat;

import com.google.inject.Inject;
import com.obletor.app.media.codec.CodecInjectory;
import com.obletor.app.media.codec.VideoDecoder;
import com.obletor.app.media.libav.AvException;
import com.obletor.app.media.util.ConvertFormatConfig;
import com.obletor.app.media.util.FrameToImageConverter;
import com.obletor.app.media.util.FrameToImageInjectory;
import com.obletor.core.dto.chat.VideoFrameDto;

import java.util.function.Consumer;

import javafx.scene.image.Image;

import lombok.extern.slf4j.Slf4j;

import org.bytedeco.javacpp.avutil;

@Slf4j
public class ChatVideoDisplay  {

	private final VideoDecoder videoDecoder;
	private final FrameToImageConverter frameToImageConverter;

	@Inject
	public ChatVideoDisplay(CodecInjectory videoCodecInjectory, FrameToImageInjectory frameToImageInjectory) {
		// The argument is passed to the codec factory unchanged.
		videoDecoder = videoCodecInjectory.createVideoDecoder(27);
		// The converter is fixed at a 640x480 YUV420P source and the same 640x480 output size, so
		// no scaling is configured here.
		frameToImageConverter = frameToImageInjectory.createFrameToImageConverter(ConvertFormatConfig.builder()
				.sourceWidth(640)
				.sourceHeight(480)
				.sourceFormat(avutil.AV_PIX_FMT_YUV420P)
				.destWidth(640)
				.destHeight(480)
				.build());
	}

	/**
	 * Decoded frames go to the callback rather than being returned.
	 */
	public void decodePacket(VideoFrameDto videoFrameDto, Consumer<avutil.AVFrame> callback) {
		try {
			videoDecoder.decodeVideoPacket(videoFrameDto.getByteBuffer(), callback);
		} catch (AvException e) {
			log.debug("Incoming chat packet dropped. Ignoring.", e);
		}
	}

	public Image convertFrameToImage(avutil.AVFrame videoFrame) {
		return frameToImageConverter.convertFrameToImage(videoFrame);
	}

	/**
	 * Only the decoder is released here; the converter is left as it is.
	 */
	public void close()  {
		videoDecoder.release();
	}
}
