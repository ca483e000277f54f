// Stand-in for Simple Voice Chat's API (Deepwater's calls only): a player's voice connection.
package de.maxhenkel.voicechat.api;

public record VoicechatConnection(ServerPlayer player) {
    public ServerPlayer getPlayer() { return player; }
}
