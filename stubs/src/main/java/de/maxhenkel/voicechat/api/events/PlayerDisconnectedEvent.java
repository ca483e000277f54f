// Stand-in for Simple Voice Chat's API (Deepwater's calls only): a player leaves the voice chat.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public record PlayerDisconnectedEvent(UUID playerUuid) {
    public UUID getPlayerUuid() { return playerUuid; }
}
