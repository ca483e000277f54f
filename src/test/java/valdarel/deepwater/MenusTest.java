/*
 * Drives the plugin's inventory menus (the loot editor, the per-entry edit menu, settings and
 * player statistics) as an opped player: it clicks raw slots, types chat replies, and then checks
 * menu titles, slot items, chat messages and the loot.yml and config.yml files re-read from the
 * data folder. Each test starts on a fresh server and folder from the base class, and `admin()`
 * joins and ops the player before each one. The helpers at the bottom always read the currently
 * open top inventory and the newest chat line. So every assertion refers to whatever menu the
 * previous click or reply left open.
 */
package valdarel.deepwater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenusTest extends StandInTest {
    /**
     * Raw slots number the menu first, then the player's 27 main slots, then the hotbar. The same
     * rule gives the 36 and 45 starting points of the loops below.
     */
    static final int HOTBAR_0 = 54 + 27; // raw slot of the first hotbar slot below a 54-slot menu
    Player admin;

    @BeforeEach
    void admin() {
        // Op status lets every menu command pass its permission check; the last test shows that a
        // plain player without it is refused.
        admin = server.join("Admin");
        admin.setOp(true);
    }

    @Test
    void itemAddedFromInventoryIsSavedAndEditedThroughChat() {
        ItemStack puffer = new ItemStack(Material.PUFFERFISH);
        ItemMeta meta = puffer.getItemMeta();
        meta.setDisplayName("§dLucky Puffer");
        puffer.setItemMeta(meta);
        admin.getInventory().setItem(0, puffer);
        admin.performCommand("deepwater loot");
        assertEquals("§8Loot Editor - Page 1", title());

        // With the loot editor open, clicking an item in the player's own inventory adds it as a
        // new entry. The reply ends with the generated id: the material name, an underscore and
        // four hex digits.
        admin.click(HOTBAR_0, ClickType.LEFT);
        String id = last().substring("§aAdded item: ".length());
        assertTrue(id.matches("pufferfish_[0-9a-f]{4}"), id);
        // loot.yml is read back from disk, so the display name is already stored by the add
        // itself.
        assertEquals("§dLucky Puffer", loot(id).get("display")); // saved before any edit
        assertTrue(puffer.isSimilar((ItemStack) loot(id).get("item-full")));
        // The built-in entries fill slots 0 to 11, so the new one lands in slot 12. Its icon
        // carries the entry id under the plugin's fish_id key, which is how later clicks find the
        // entry.
        assertEquals(id, slot(12).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "fish_id"), PersistentDataType.STRING));

        admin.click(12, ClickType.LEFT);
        assertEquals("§8Edit: " + id, title());
        admin.click(16, ClickType.LEFT); // FISH -> TREASURE
        // Slot 11 closes the menu and waits for the chance as a chat reply. A non-number is
        // refused and the prompt stays open; "7,5" is accepted with a comma as the decimal point
        // and gives 7.5, after which the edit menu reopens.
        admin.click(11, ClickType.LEFT);
        assertNull(admin.getOpenInventory());
        type("seven");
        assertEquals("§cInvalid format! Enter a number or 'cancel'.", last());
        type("7,5");
        assertEquals("§aChance changed to 7.5%", last());
        assertEquals("§8Edit: " + id, title());
        assertEquals(7.5, loot(id).getDouble("chance"));
        assertEquals("TREASURE", loot(id).get("type"));

        admin.click(35, ClickType.LEFT);
        assertEquals(List.of("§7Type: §fTREASURE", "§7Chance: §f7.5%"), lore(12).subList(0, 2));
        // Only treasure is drawn now: 7.5 of the 20.5 treasure weight is the new entry.
        plugin.getConfig().set("fishing.category-chances.fish", 0.0);
        plugin.getConfig().set("fishing.category-chances.trash", 0.0);
        // A treasure draw misses the new entry with chance 13/20.5, about 0.63, so 100 misses in a
        // row come to roughly 1.6e-20.
        assertTrue(IntStream.range(0, 100).anyMatch(i -> plugin.getLootManager().getRandomFish(0).getId().equals(id)));
    }

    @Test
    void lootEditorPagesDeletesAndOpensSettings() {
        admin.getInventory().setItem(0, new ItemStack(Material.STICK));
        admin.performCommand("deepwater loot");
        // The page after 45 entries is decided by the bottom row. Slot 45 is a plain pane when
        // there is no previous page, and slot 53 is the next-page button. Entry 46 goes alone to
        // page 2, which leaves slot 1 empty and puts a pane in slot 53.
        for (int i = 0; i < 34; i++) admin.click(HOTBAR_0, ClickType.LEFT); // 12 + 34 = 46 entries
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(45).getType());
        admin.click(53, ClickType.LEFT);
        assertEquals("§8Loot Editor - Page 2", title());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(53).getType());
        assertNull(slot(1));
        admin.click(45, ClickType.LEFT);
        assertEquals("§8Loot Editor - Page 1", title());

        String id = slot(0).getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "fish_id"), PersistentDataType.STRING);
        // A drop-key click on an entry deletes it, and loot() then returns null because the
        // section is gone from the file.
        admin.click(0, ClickType.DROP);
        assertNull(loot(id));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, slot(53).getType()); // 45 entries: one page

        admin.click(51, ClickType.LEFT);
        assertEquals("§8Deepwater Settings", title());
    }

    @Test
    void editMenuButtonsAndTypedValues() {
        admin.performCommand("deepwater loot");
        admin.click(0, ClickType.LEFT);
        assertEquals("§8Edit: cod", title());
        // Chance steps by 5 with shift, and 11 steps cap at 100. The left click on slot 10 takes 1
        // and the shift click takes 5, so the stored chance becomes 100 - 1 - 5 = 94.
        for (int i = 0; i < 11; i++) admin.click(12, ClickType.SHIFT_LEFT); // 50 + 55, held at 100
        admin.click(10, ClickType.LEFT);
        admin.click(10, ClickType.SHIFT_LEFT);
        admin.click(21, ClickType.SHIFT_LEFT);
        admin.click(19, ClickType.LEFT);
        admin.click(25, ClickType.LEFT);
        admin.click(23, ClickType.SHIFT_LEFT); // 1 - 10, held at 0
        admin.click(29, ClickType.SHIFT_LEFT);
        admin.click(27, ClickType.LEFT);
        admin.click(33, ClickType.LEFT);
        admin.click(31, ClickType.SHIFT_LEFT);
        admin.click(14, ClickType.LEFT);
        // Slot 16 advances the type once per click, as in the first test. Slot 17 is the
        // vanilla-mode switch used in the vanilla test.
        admin.click(16, ClickType.LEFT);
        admin.click(16, ClickType.LEFT);
        admin.click(17, ClickType.LEFT);
        admin.click(22, ClickType.LEFT);
        admin.click(24, ClickType.LEFT);
        // Slots 24 and 28 ask for values by chat. The 12 typed here ends up as limit-global below.
        type("12");
        admin.click(28, ClickType.LEFT);
        type("-4");
        admin.click(32, ClickType.LEFT);
        // This reply is accepted as a cancel word: the prompt ends with the cancel message and the
        // edit menu reopens unchanged.
        type("отмена");
        assertEquals("§cInput cancelled.", last());
        assertEquals("§8Edit: cod", title());
        admin.click(20, ClickType.LEFT);
        type("cancel");

        ConfigurationSection cod = loot("cod");
        assertEquals(94.0, cod.getDouble("chance"));
        assertEquals(9, cod.getInt("limit-per-player"));
        assertEquals(12, cod.getInt("limit-global"));
        assertEquals(0, cod.getInt("min-xp"));
        assertEquals(6, cod.getInt("max-xp"));
        assertEquals(List.of("minecraft:plains"), cod.getStringList("biomes"));
        assertEquals("TRASH", cod.get("type"));
        assertEquals(true, cod.get("vanilla"));
        assertEquals(false, cod.get("blast-fishing"));
        admin.click(35, ClickType.LEFT);
        assertEquals("§8Loot Editor - Page 1", title());
    }

    @Test
    void ownInventoryClicksPressNoEditOrSettingsButton() throws Exception {
        admin.performCommand("deepwater loot");
        admin.click(1, ClickType.LEFT);
        Map<String, Object> salmon = plugin.getLootManager().getFish("salmon").toMap();
        // Raw slots 36 to 71 are the player's own inventory under the 36-slot edit menu. The
        // salmon entry must compare equal afterwards, so none of these clicks reached an edit
        // button.
        for (int raw = 36; raw < 36 + 36; raw++) admin.click(raw, ClickType.LEFT); // below the 36-slot menu
        assertEquals(salmon, plugin.getLootManager().getFish("salmon").toMap());
        assertEquals("§8Edit: salmon", title());

        admin.performCommand("deepwater settings");
        String settings = Files.readString(new File(plugin.getDataFolder(), "config.yml").toPath());
        for (int raw = 45; raw < 45 + 36; raw++) admin.click(raw, ClickType.LEFT); // below the 45-slot menu
        // config.yml is compared as raw text, so even a rewrite with identical values would fail
        // this check.
        assertEquals(settings, Files.readString(new File(plugin.getDataFolder(), "config.yml").toPath()));
        assertEquals("§8Deepwater Settings", title());
    }

    @Test
    void vanillaModeDropsAPlainStackUntilSwitchedOff() {
        ItemStack relic = new ItemStack(Material.BONE);
        ItemMeta meta = relic.getItemMeta();
        meta.setDisplayName("§bRelic");
        meta.setLore(List.of("§7From the deep"));
        relic.setItemMeta(meta);
        admin.getInventory().setItem(0, relic);
        admin.performCommand("deepwater loot");
        admin.click(HOTBAR_0, ClickType.LEFT);
        String added = last().substring("§aAdded item: ".length());
        // Emerald is the 9th built-in entry, the added one the 13th.
        for (int listSlot : new int[] {8, 12}) {
            admin.click(listSlot, ClickType.LEFT);
            String id = title().substring("§8Edit: ".length());
            ItemStack before = caught(id);
            // With vanilla mode on, a catch is a bare stack of the same material with no name or
            // lore. Turning it off again restores the full stored item, both for a built-in entry
            // and for the one added from the inventory.
            admin.click(17, ClickType.LEFT);
            assertTrue(new ItemStack(before.getType()).isSimilar(caught(id)), id);
            admin.click(17, ClickType.LEFT);
            assertTrue(before.isSimilar(caught(id)), id);
            assertEquals(id.equals(added) ? "§bRelic" : "§aEmerald", before.getItemMeta().getDisplayName());
            admin.click(35, ClickType.LEFT);
        }
    }

    /** What a catch of the entry drops. */
    ItemStack caught(String id) {
        // spawnLiveFish is cast to an Item entity, and its stack is what the player would pick up.
        return ((Item) plugin.getFishingManager().spawnLiveFish(admin, admin.getLocation(), plugin.getLootManager().getFish(id))).getItemStack();
    }

    @Test
    void settingsTogglesLanguageAndBack() throws Exception {
        // Slot, then the keys it flips; short keys are under fishing-scares.sources.
        String[] buttons = {"10 fishing.minigame-enabled", "11 fishing.vanilla-loot-enabled", "12 fishing.blast-fishing-enabled",
                "13 water-source-validation.enabled", "14 fishing-scares.enabled", "15 chat.enabled", "16 voice-chat.enabled",
                "19 movement.enabled", "20 containers.enabled", "21 blocks.on-break blocks.on-place", "22 explosions.enabled",
                "23 projectiles.enabled", "24 splashes.enabled", "25 entities.enabled death.enabled"};
        admin.performCommand("deepwater settings");
        for (String button : buttons) {
            // Each button string is a slot followed by one or more keys. Slot 21 flips both block
            // keys, and slot 25 flips entities and death.
            String[] words = button.split(" ");
            int slot = Integer.parseInt(words[0]);
            List<String> shown = lore(slot);
            // The value before the click comes from memory with a default of false. The value
            // after it is read from config.yml, so the click must also have saved the file.
            boolean before = plugin.getConfig().getBoolean(key(words[1]), false);
            admin.click(slot, ClickType.LEFT);
            assertNotEquals(shown, lore(slot), button);
            for (int k = 1; k < words.length; k++) assertEquals(!before, config().get(key(words[k])), button);
        }

        // The German file defines only the bite subtitle. Two clicks on slot 38 first switch to
        // ru, whose built-in text is checked, and then to this file's text.
        Files.writeString(new File(plugin.getDataFolder(), "messages_de.yml").toPath(), "titles:\n  bite: Es beißt!\n");
        admin.click(38, ClickType.LEFT);
        assertEquals("ru", config().get("language"));
        assertEquals("§e§lКлюёт!", bite());
        admin.click(38, ClickType.LEFT);
        assertEquals("Es beißt!", bite());

        admin.click(40, ClickType.LEFT);
        assertEquals("§8Loot Editor - Page 1", title());
    }

    @Test
    void statsMenuPagesSortsAndCloses() {
        // Player i caught i + 1 cod; names run in another order than the scores.
        for (int i = 0; i < 46; i++) {
            // Player i gets i + 1 cod and the name P of (i + 23) mod 46. So i = 45 is P22 with 46
            // catches, and i = 0 is P23 with 1 catch.
            for (int n = 0; n <= i; n++) plugin.getStatsManager().addCatch(new UUID(0, i), String.format("P%02d", (i + 23) % 46), "cod");
        }
        admin.performCommand("deepwater stats");
        assertEquals("§8Player Statistics", title());
        assertEquals("§bP22", slot(0).getItemMeta().getDisplayName());
        assertEquals(List.of("§7Total Catches: §e46", "§8- §f§fCod: §a46"), lore(0));
        // A page holds 45 heads in slots 0 to 44, so the 46th player, P23 with the fewest catches,
        // opens page 2 alone.
        assertEquals(Material.PLAYER_HEAD, slot(44).getType());
        admin.click(53, ClickType.LEFT);
        assertEquals("§bP23", slot(0).getItemMeta().getDisplayName());
        assertNull(slot(1));
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, slot(53).getType());
        admin.click(45, ClickType.LEFT);

        String[] firsts = {"§bP23", "§bP00", "§bP45", "§bP22"}; // worst, A-Z, Z-A, best
        for (String first : firsts) {
            // Each click on slot 48 moves to the next sort order: fewest first (P23), name A to Z
            // (P00), Z to A (P45), and back to most catches (P22).
            admin.click(48, ClickType.LEFT);
            assertEquals(first, slot(0).getItemMeta().getDisplayName());
        }
        // Clicks in the player's own inventory are cancelled while the stats menu is open.
        assertTrue(admin.click(HOTBAR_0, ClickType.LEFT).isCancelled());
        admin.click(49, ClickType.LEFT);
        assertNull(admin.getOpenInventory());
    }

    @Test
    void menuCommandsRefuseConsoleAndUnpermittedPlayers() {
        Player guest = server.join("Guest");
        // Only the stats permission is denied, yet loot and settings are refused too, while the
        // admin permission alone later opens stats.
        guest.setPermission("deepwater.stats", false);
        for (String sub : List.of("stats", "loot", "settings")) {
            assertEquals(List.of("§cOnly players can use this!"), console("deepwater " + sub));
            guest.performCommand("deepwater " + sub);
            assertEquals("§cYou don't have permission!", guest.getMessages().get(guest.getMessages().size() - 1));
        }
        assertNull(guest.getOpenInventory());
        guest.setPermission("deepwater.admin", true);
        guest.performCommand("deepwater stats");
        assertEquals("§8Player Statistics", guest.getOpenInventory().getTitle());
    }

    String key(String key) {
        // Keys starting with fishing or water are used as written, fishing-scares.enabled
        // included; any other is a source key. For example, chat.enabled becomes
        // fishing-scares.sources.chat.enabled.
        return key.startsWith("fishing") || key.startsWith("water") ? key : "fishing-scares.sources." + key;
    }

    String bite() {
        FishHook hook = (FishHook) world.spawnEntity(admin.getLocation(), EntityType.FISHING_BOBBER);
        // A BITE event on a fresh bobber makes the plugin show its bite title. The newest subtitle
        // is turned back into § codes so it can be compared with message-file text.
        server.getPluginManager().callEvent(new PlayerFishEvent(admin, null, hook, PlayerFishEvent.State.BITE));
        List<net.kyori.adventure.title.Title> titles = admin.getTitles();
        return LegacyComponentSerializer.legacySection().serialize(titles.get(titles.size() - 1).subtitle());
    }

    void type(String text) {
        admin.chat(text);
        // One tick after the chat line lets the next assertions see the state after that tick.
        server.tick();
    }

    String title() {
        return admin.getOpenInventory().getTitle();
    }

    ItemStack slot(int slot) {
        return admin.getOpenInventory().getTopInventory().getItem(slot);
    }

    List<String> lore(int slot) {
        return slot(slot).getItemMeta().getLore();
    }

    String last() {
        return admin.getMessages().get(admin.getMessages().size() - 1);
    }

    YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
    }

    ConfigurationSection loot(String id) {
        // getConfigurationSection gives null when the entry is absent, which the delete check
        // relies on.
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "loot.yml")).getConfigurationSection("loot." + id);
    }
}
