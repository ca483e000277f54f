/*
 * A PlaceholderAPI expansion under the identifier "deepwater" that answers placeholders from the
 * plugin's StatsManager. stats_<name> gives one player's catch count for that name, and
 * stats_total gives their overall count. top_name_<type>_<pos> and top_score_<type>_<pos> read a
 * ranked list, where a type of "total" selects the overall ranking. Any other parameter yields
 * null, which PlaceholderAPI treats as unknown.
 */
package valdarel.deepwater.hooks;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.managers.StatsManager;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeepwaterExpansion extends PlaceholderExpansion {

    private final Deepwater plugin;

    public DeepwaterExpansion(Deepwater plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public @NotNull String getAuthor() {
        return "valdarel";
    }

    @Override
    public @NotNull String getIdentifier() {
        return "deepwater";
    }

    @Override
    public @NotNull String getVersion() {
        // Reports the plugin's own version as the expansion version.
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        if (params.startsWith("stats_")) {
            // A request with no player context, such as one from the console, reads as zero
            // catches.
            if (player == null) return "0";
            // 6 is the length of "stats_", so "stats_cod" asks for "cod"; "total" in any letter
            // case switches to the overall count.
            String statName = params.substring(6);
            if (statName.equalsIgnoreCase("total")) {
                return String.valueOf(plugin.getStatsManager().getTotalCatches(player.getUniqueId()));
            }
            // The stat name is passed through with its case unchanged.
            return String.valueOf(plugin.getStatsManager().getCatches(player.getUniqueId(), statName));
        }

        if (params.startsWith("top_name_")) {
            // 9 is the length of "top_name_", so "top_name_cod_3" gives type "cod" and pos 3. The
            // split is at the last "_", so a type such as "tropical_fish" stays whole.
            String[] parts = params.substring(9).split("_(?=[^_]*$)");
            // A parameter with no "_" after the prefix, such as "top_name_cod", splits into one
            // part, skips this block and ends at the final null.
            if (parts.length >= 2) {
                String type = parts[0];

                int pos;
                try {
                    // A non-numeric position such as "top_name_cod_x" yields an empty string, not
                    // the fallback text.
                    pos = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    return "";
                }

                List<StatsManager.PlayerStat> top;
                if (type.equalsIgnoreCase("total")) {
                    top = plugin.getStatsManager().getTopPlayersByTotal();
                } else {
                    top = plugin.getStatsManager().getTopPlayersByFish(type);
                }

                // Positions are 1-based, so pos 1 reads index 0; zero, negative values or
                // positions past the list end give the fallback text.
                if (pos > 0 && pos <= top.size()) {
                    return top.get(pos - 1).getName();
                }
                return "Нет";
            }
        }

        if (params.startsWith("top_score_")) {
            // 10 is the length of "top_score_". It uses the same last-underscore split, so
            // "top_score_total_2" gives type "total" and pos 2.
            String[] parts = params.substring(10).split("_(?=[^_]*$)");
            if (parts.length >= 2) {
                String type = parts[0];

                int pos;
                try {
                    pos = Integer.parseInt(parts[1]);
                } catch (NumberFormatException e) {
                    return "";
                }

                List<StatsManager.PlayerStat> top;
                if (type.equalsIgnoreCase("total")) {
                    top = plugin.getStatsManager().getTopPlayersByTotal();
                } else {
                    top = plugin.getStatsManager().getTopPlayersByFish(type);
                }

                if (pos > 0 && pos <= top.size()) {
                    return String.valueOf(top.get(pos - 1).getScore());
                }
                // An out-of-range position gives a score of "0" rather than text.
                return "0";
            }
        }

        return null; // Placeholder is unknown by this expansion
    }
}
