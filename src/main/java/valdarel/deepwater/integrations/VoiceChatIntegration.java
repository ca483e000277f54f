/*
 * Turns loud voice-chat input near fishing hooks into noise events for the FishingManager. Each
 * microphone packet from an online player with hooks within the configured radius is counted.
 * Every 10th such packet is decoded with that player's Opus decoder. Its peak amplitude is scaled
 * to 0–100 and compared with the configured threshold. When the threshold is reached, triggerNoise
 * runs on the server thread for each nearby hook. Per-player counters and decoders live in maps
 * keyed by UUID and are dropped when no hooks are near or the player disconnects.
 */
package valdarel.deepwater.integrations;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import valdarel.deepwater.Deepwater;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;

public class VoiceChatIntegration implements VoicechatPlugin {

    /**
     * Decoders are created lazily per player and closed whenever they are removed. The concurrent
     * maps let the packet and disconnect handlers touch them without extra locking.
     */
    private final Map<UUID, OpusDecoder> decoders = new ConcurrentHashMap<>();
    /**
     * Counts packets since the last reset. An absent entry means the count starts again from 1.
     */
    private final Map<UUID, Integer> packetCounters = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return "deepwater";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
        registration.registerEvent(PlayerDisconnectedEvent.class, this::onPlayerDisconnected);
    }

    private void onPlayerDisconnected(PlayerDisconnectedEvent event) {
        UUID playerUuid = event.getPlayerUuid();
        packetCounters.remove(playerUuid);
        OpusDecoder decoder = decoders.remove(playerUuid);
        if (decoder != null) {
            decoder.close();
        }
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        Deepwater plugin = Deepwater.getInstance();
        // Voice packets are ignored while the plugin instance is absent or disabled.
        if (plugin == null || !plugin.isEnabled()) return;

        if (!plugin.getConfig().getBoolean("fishing-scares.sources.voice-chat.enabled", true)) return;

        UUID playerUuid = event.getSenderConnection().getPlayer().getUuid();
        // Bukkit.getPlayer gives null for a player not online on this server, and such packets are
        // skipped.
        Player player = Bukkit.getPlayer(playerUuid);
        if (player == null) return;

        Location loc = player.getLocation();
        double radius = plugin.getConfig().getDouble("fishing-scares.sources.voice-chat.radius", 10.0);
        
        // Skip decoding entirely when no hooks are nearby
        Collection<FishHook> nearbyHooks = plugin.getFishingManager().getNearbyHooks(loc, radius);
        if (nearbyHooks.isEmpty()) {
            // Dropping the counter restarts sampling, and the decoder is closed and discarded. A
            // player who speaks away from hooks therefore holds no decoder.
            packetCounters.remove(playerUuid);
            OpusDecoder decoder = decoders.remove(playerUuid);
            if (decoder != null) decoder.close();
            return;
        }

        // Only process every 10th packet
        int count = packetCounters.getOrDefault(playerUuid, 0) + 1;
        packetCounters.put(playerUuid, count);
        // For example, counts 10, 20 and 30 go on to decoding, while 1 to 9 and 11 to 19 return
        // here.
        if (count % 10 != 0) return;

        MicrophonePacket packet = event.getPacket();
        byte[] encodedData = packet.getOpusEncodedData();
        // Empty packets return before any decoder is created.
        if (encodedData == null || encodedData.length == 0) return;

        // One decoder is kept per player and reused, since Opus decoding carries state from one
        // frame to the next.
        OpusDecoder decoder = decoders.computeIfAbsent(playerUuid, uuid -> event.getVoicechat().createDecoder());
        short[] pcmData = decoder.decode(encodedData);

        double maxAmp = 0;
        for (short s : pcmData) {
            // The short is widened to int before Math.abs, so -32768 becomes 32768 without
            // overflow.
            double abs = Math.abs(s);
            if (abs > maxAmp) maxAmp = abs;
        }

        // The peak is mapped to 0–100, so a peak of 16384 gives 50.0, which passes the default
        // threshold of 20.
        double volumeNormalized = (maxAmp / 32768.0) * 100.0;
        double threshold = plugin.getConfig().getDouble("fishing-scares.sources.voice-chat.noise-threshold", 20.0);

        if (volumeNormalized >= threshold) {
            // triggerNoise is scheduled onto the server thread, using the hook collection gathered
            // before decoding.
            Bukkit.getScheduler().runTask(plugin, () -> {
                for (FishHook hook : nearbyHooks) {
                    plugin.getFishingManager().triggerNoise(hook);
                }
            });
        }
    }
}
