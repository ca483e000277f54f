// Stand-in for Simple Voice Chat's API (Deepwater's calls only): a microphone frame from a player.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public record MicrophonePacketEvent(VoicechatServerApi voicechat, VoicechatConnection senderConnection, MicrophonePacket packet) {
    public VoicechatServerApi getVoicechat() { return voicechat; }
    public VoicechatConnection getSenderConnection() { return senderConnection; }
    public MicrophonePacket getPacket() { return packet; }
}
