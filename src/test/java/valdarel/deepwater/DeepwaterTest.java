/*
 * Checks the plugin's start, its stop and the /deepwater command on a test server. Enabling writes
 * config.yml, messages_en.yml and loot.yml, sets the static instance and binds the command to
 * DeepwaterCommand. Stopping the server writes the hotspot, limit and stats files and clears the
 * instance. Command replies are compared as exact coloured strings, both from the console and from
 * players with and without permission.
 */
package valdarel.deepwater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import valdarel.deepwater.commands.DeepwaterCommand;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DeepwaterTest extends StandInTest {

    @Test
    void enableWritesFilesAndRegistersDisableSaves() {
        File data = plugin.getDataFolder();
        assertSame(plugin, Deepwater.getInstance());
        assertTrue(new File(data, "config.yml").exists());
        assertTrue(new File(data, "messages_en.yml").exists());
        // getKeys(false) counts only the entries directly under "loot", so this pins the bundled
        // loot table at 12 entries.
        assertEquals(12, YamlConfiguration.loadConfiguration(new File(data, "loot.yml")).getConfigurationSection("loot").getKeys(false).size());
        assertInstanceOf(DeepwaterCommand.class, server.getPluginCommand("deepwater").getExecutor());

        // Stopping the server disables the plugin, and the three data files are checked only after
        // that.
        server.stop();
        for (String file : List.of("hotspots.yml", "limits.yml", "stats.yml")) assertTrue(new File(data, file).exists(), file);
        assertNull(Deepwater.getInstance());
    }

    @Test
    void consoleCommands() {
        List<String> help = console("deepwater");
        assertEquals(List.of("§b§lDeepwater §7v1.0.0", "§7Use §f/deepwater reload §7to reload"), help);
        assertEquals(List.of("§7Reloading Deepwater config...", "§aConfiguration reloaded successfully!"), console("deepwater reload"));
        assertEquals(List.of("§7No active hotspots found."), console("deepwater hotspots"));
        assertEquals(List.of("§aGlobal limits reset for: §fall"), console("deepwater reset global all"));
        assertEquals(List.of("§cUsage: /deepwater reset <player|global|all> <fishId|all>"), console("deepwater reset global"));
        assertEquals(List.of("§cPlayer not found!"), console("deepwater info Nobody"));
        assertEquals(List.of("§cUnknown subcommand."), console("deepwater nothing"));
        assertEquals(List.of("§cOnly players can use this!"), console("deepwater gen"));
    }

    @Test
    void bareCommandOpensSettingsForPermittedPlayersOnly() {
        Player admin = server.join("Admin");
        admin.setOp(true);
        admin.performCommand("deepwater");
        assertEquals("§8Deepwater Settings", admin.getOpenInventory().getTitle());

        Player guest = server.join("Guest");
        guest.performCommand("deepwater");
        // Without permission the bare command opens no inventory and sends the help text instead.
        assertNull(guest.getOpenInventory());
        assertEquals("§b§lDeepwater §7v1.0.0", guest.getMessages().get(0));
        guest.performCommand("deepwater reload");
        // The two help lines took messages 0 and 1, so the refusal of reload is message 2.
        assertEquals("§cYou don't have permission!", guest.getMessages().get(2));
    }
}
