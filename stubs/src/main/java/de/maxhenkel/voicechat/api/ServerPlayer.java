// Stand-in for Simple Voice Chat's API (Deepwater's calls only): a player as the voice chat knows it.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public record ServerPlayer(UUID uuid) {
    public UUID getUuid() { return uuid; }
}
