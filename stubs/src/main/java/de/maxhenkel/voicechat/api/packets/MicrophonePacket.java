// Stand-in for Simple Voice Chat's API (Deepwater's calls only): one frame of Opus audio.
package de.maxhenkel.voicechat.api.packets;

public record MicrophonePacket(byte[] opusEncodedData) {
    public byte[] getOpusEncodedData() { return opusEncodedData; }
}
