// Stand-in for Simple Voice Chat's API (Deepwater's calls only).
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoicechatServerApi {
    private final List<OpusDecoder> decoders = new CopyOnWriteArrayList<>();

    /** A decoder for 48 kHz mono Opus frames, as the voice chat sends. */
    public OpusDecoder createDecoder() {
        OpusDecoder decoder = new OpusDecoder();
        decoders.add(decoder);
        return decoder;
    }

    /** Every decoder handed out, in order, closed ones too: for tests. */
    public List<OpusDecoder> getDecoders() {
        return decoders;
    }
}
