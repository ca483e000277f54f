// Stand-in for Simple Voice Chat's API (Deepwater's calls only): turns Opus frames into 16-bit PCM
// with the Concentus decoder, at 48 kHz mono.
package de.maxhenkel.voicechat.api.opus;

import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

public class OpusDecoder {
    private static final int FRAME_SIZE = 960;

    private io.github.jaredmdobson.concentus.OpusDecoder decoder;

    public OpusDecoder() {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public short[] decode(byte[] data) {
        if (decoder == null) throw new IllegalStateException("Decoder closed");
        short[] pcm = new short[FRAME_SIZE];
        try {
            return Arrays.copyOf(pcm, decoder.decode(data, 0, data.length, pcm, 0, FRAME_SIZE, false));
        } catch (OpusException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isClosed() {
        return decoder == null;
    }

    public void close() {
        decoder = null;
    }
}
