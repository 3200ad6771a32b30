package cc.seltavik.com.chefchili.utils.videoCompressor;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Makes a contributed video smaller before it is uploaded: the video track is decoded and encoded
 * again as H.264 at no more than 1 Mbit/s (frame size and rate kept), the first audio track is copied
 * as it is, and both are written as an MP4 to the destination. Progress is the share of the video
 * read so far. Where the platform has no codec for the video (or the file is no video) compression
 * fails and the destination is removed, so the contribution goes up without it.
 */
public class VideoCompressor {

    /** Hears a compression run by VideoCompressTask. */
    public interface CompressionListener {
        void onStart();

        void onProgress(float percent);

        void onSuccess();

        void onFailure();
    }

    /** Hears how far compress has come, 0 to 100, on the thread that runs it. */
    public interface ProgressListener {
        void onProgress(float percent);
    }

    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int MAX_BIT_RATE = 1000000;
    private static final long TIMEOUT_US = 10000;

    private final String sourcePath;
    private final String destinationPath;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaFormat audioFormat;
    private int videoOutputTrack = -1;
    private int audioOutputTrack = -1;
    private boolean muxerStarted;

    public VideoCompressor(String sourcePath, String destinationPath) {
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
    }

    /**
     * Runs the whole compression on the calling thread, which must not be the main one.
     *
     * @return true when the destination holds the compressed video
     */
    public boolean compress(ProgressListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        boolean done = false;
        try {
            extractor.setDataSource(sourcePath);
            int videoTrack = -1;
            int audioTrack = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (videoTrack < 0 && mime.startsWith("video/")) {
                    videoTrack = i;
                } else if (audioTrack < 0 && mime.startsWith("audio/")) {
                    audioTrack = i;
                }
            }
            if (videoTrack < 0) {
                throw new IllegalArgumentException("No video track in " + sourcePath);
            }
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            audioFormat = audioTrack >= 0 ? extractor.getTrackFormat(audioTrack) : null;

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder.configure(inputFormat, null, null, 0);
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat(inputFormat), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            decoder.start();
            encoder.start();

            extractor.selectTrack(videoTrack);
            MediaCodec.BufferInfo decoded = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encoded = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decodeDone = false;
            boolean encodeDone = false;
            while (!encodeDone) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long sampleTime = extractor.getSampleTime();
                            decoder.queueInputBuffer(index, 0, size, sampleTime, 0);
                            if (durationUs > 0) {
                                listener.onProgress(Math.min(100f, 100f * sampleTime / durationUs));
                            }
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(decoded, TIMEOUT_US);
                    if (index >= 0) {
                        int encoderIndex;
                        // The encoder frees its input only as its output is taken away.
                        while ((encoderIndex = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                            drainEncoder(encoded);
                        }
                        int size = decoded.size > 0
                                ? copyFrame(decoder.getOutputImage(index), encoder.getInputImage(encoderIndex)) : 0;
                        decodeDone = (decoded.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        encoder.queueInputBuffer(encoderIndex, 0, size, decoded.presentationTimeUs,
                                decodeDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        decoder.releaseOutputBuffer(index, false);
                    }
                }
                encodeDone = drainEncoder(encoded);
            }
            if (audioFormat != null) {
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                copyAudio(extractor);
            }
            listener.onProgress(100f);
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
            done = release(decoder) && done;
        }
        if (!done) {
            new File(destinationPath).delete();
        }
        return done;
    }

    /** H.264 at the source's size and frame rate, at its bit rate but no more than MAX_BIT_RATE. */
    private static MediaFormat outputFormat(MediaFormat input) {
        MediaFormat format = MediaFormat.createVideoFormat(OUTPUT_MIME,
                input.getInteger(MediaFormat.KEY_WIDTH), input.getInteger(MediaFormat.KEY_HEIGHT));
        int bitRate = input.containsKey(MediaFormat.KEY_BIT_RATE) ? input.getInteger(MediaFormat.KEY_BIT_RATE) : MAX_BIT_RATE;
        format.setInteger(MediaFormat.KEY_BIT_RATE, Math.min(bitRate, MAX_BIT_RATE));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, input.containsKey(MediaFormat.KEY_FRAME_RATE) ? input.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        return format;
    }

    /**
     * Writes what the encoder has ready into the MP4; the tracks are added, and the muxer started,
     * once the encoder names its output format. Returns true at the encoder's end of stream.
     */
    private boolean drainEncoder(MediaCodec.BufferInfo info) {
        int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            videoOutputTrack = muxer.addTrack(encoder.getOutputFormat());
            if (audioFormat != null) {
                audioOutputTrack = muxer.addTrack(audioFormat);
            }
            muxer.start();
            muxerStarted = true;
        } else if (index >= 0) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerStarted) {
                muxer.writeSampleData(videoOutputTrack, encoder.getOutputBuffer(index), info);
            }
            encoder.releaseOutputBuffer(index, false);
            return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        return false;
    }

    /** Copies one YUV 4:2:0 frame plane by plane, following each side's row and pixel strides. */
    private static int copyFrame(Image source, Image target) {
        int width = target.getWidth();
        int height = target.getHeight();
        for (int p = 0; p < 3; p++) {
            Image.Plane from = source.getPlanes()[p];
            Image.Plane to = target.getPlanes()[p];
            ByteBuffer in = from.getBuffer();
            ByteBuffer out = to.getBuffer();
            int planeWidth = p == 0 ? width : width / 2;
            int planeHeight = p == 0 ? height : height / 2;
            for (int y = 0; y < planeHeight; y++) {
                for (int x = 0; x < planeWidth; x++) {
                    out.put(y * to.getRowStride() + x * to.getPixelStride(),
                            in.get(y * from.getRowStride() + x * from.getPixelStride()));
                }
            }
        }
        return width * height * 3 / 2;
    }

    private void copyAudio(MediaExtractor extractor) {
        if (!muxerStarted) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocate(audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime();
            // A sync sample of the extractor is a key frame to the muxer (both flags are 1).
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(audioOutputTrack, buffer, info);
            extractor.advance();
        }
    }

    /** Stops and frees the codecs and the muxer; false when the MP4 could not be finished. */
    private boolean release(MediaCodec decoder) {
        boolean finished = true;
        for (MediaCodec codec : new MediaCodec[]{decoder, encoder}) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                codec.release();
            }
        }
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finished = false;
            }
            muxer.release();
        }
        return finished;
    }
}
