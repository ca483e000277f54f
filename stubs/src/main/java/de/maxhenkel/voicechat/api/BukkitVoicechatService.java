// Stand-in for Simple Voice Chat's API (Deepwater's calls only): the service the voicechat plug-in
// offers. Tests play a player's voice through microphonePacket and disconnect. Not the real plug-in.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.UUID;

public class BukkitVoicechatService {
    private final VoicechatServerApi api = new VoicechatServerApi();
    private final EventRegistration registration = new EventRegistration();

    public void registerPlugin(VoicechatPlugin plugin) {
        plugin.registerEvents(registration);
    }

    /** A player's microphone sends one frame of Opus audio; returns the event the add-ons got. */
    public MicrophonePacketEvent microphonePacket(UUID player, byte[] opusEncodedData) {
        MicrophonePacketEvent event = new MicrophonePacketEvent(api, new VoicechatConnection(new ServerPlayer(player)), new MicrophonePacket(opusEncodedData));
        registration.dispatch(event);
        return event;
    }

    public void disconnect(UUID player) {
        registration.dispatch(new PlayerDisconnectedEvent(player));
    }
}
