// Stand-in for PlaceholderAPI (Deepwater's calls only): a set of placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    /** The value of identifier_params, or null when it is not one of this expansion's. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        if (!canRegister()) return false;
        PlaceholderAPI.register(this);
        return true;
    }
}
