// Stand-in for Simple Voice Chat's API (Deepwater's calls only).
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;

public class VoicechatServerApi {
    /** A decoder for 48 kHz mono Opus frames, as the voice chat sends. */
    public OpusDecoder createDecoder() {
        return new OpusDecoder();
    }
}
