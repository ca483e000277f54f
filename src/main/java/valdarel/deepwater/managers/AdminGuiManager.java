/*
 * Builds three chest-inventory admin menus and handles every click in them through one listener: a
 * paged list of loot entries, an editor for a single entry, and a screen of plugin config toggles.
 * The listener tells the menus apart only by their window titles, so each title format is shared
 * between the method that opens a menu and the branch that reads it. Edits never change an entry
 * in place; a replacement DeepwaterFish is built and passed to the loot manager, then the menu is
 * reopened from the stored copy. Numeric fields can also be typed in chat: a click stores the
 * player's UUID, entry id and mode in two maps and closes the menu, and the chat handler takes
 * that record and applies the value in a task on the main thread.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;
import valdarel.deepwater.objects.DeepwaterFish;
import valdarel.deepwater.objects.FishType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Both renderer and controller: the open methods draw the menus, and the two event handlers react
 * to clicks and chat replies using the same slot numbers and title prefixes the open methods used.
 */
public class AdminGuiManager implements Listener {

    private final Deepwater plugin;
    /**
     * Persistent-data key, namespaced to the plugin, that each icon in the loot list carries with
     * its entry id as a string. The click handler reads this tag to find the clicked entry, so a
     * change to icon order, lore or display name does not break the lookup.
     */
    private final NamespacedKey KEY_FISH_ID;

    /**
     * Chooses which numeric field the next chat reply sets. It is stored per player next to the
     * entry id and decides which parse, clamp and update branch onPlayerChat takes.
     */
    private enum InputMode {
        CHANCE, LIMIT_PLAYER, LIMIT_GLOBAL, MIN_XP, MAX_XP
    }

    // Ожидающий ввод из чата для изменения значений. Concurrent maps, since the chat event reads
    // them off the main thread while menu clicks write them on it.
    private final Map<UUID, String> pendingInput = new ConcurrentHashMap<>();
    /**
     * Keyed by the same UUID as pendingInput. startInput writes both maps together, onPlayerChat
     * removes both together, and a failed parse puts both back, so the two maps stay in step for
     * each player.
     */
    private final Map<UUID, InputMode> pendingInputMode = new ConcurrentHashMap<>();

    /**
     * The constructor registers the instance as a Bukkit listener, so constructing it is all that
     * is needed for its click and chat handlers to receive events.
     */
    public AdminGuiManager(Deepwater plugin) {
        this.plugin = plugin;
        this.KEY_FISH_ID = new NamespacedKey(plugin, "fish_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Открывает меню лута
     */
    public void openLootMenu(Player player) {
        // Entry point that always opens the first page; the back buttons in the edit and settings
        // menus use it, so going back always returns to page 1.
        openLootMenu(player, 0);
    }

    /**
     * Открывает меню лута для указанной страницы
     */
    public void openLootMenu(Player player, int page) {
        // Each page holds 45 entries in the top five rows, leaving the bottom row for controls.
        // Example: 46 entries give ceil(46 / 45) = 2 pages, and 0 entries give 0, which the next
        // line raises to 1 so an empty list still opens one page that holds only the control row.
        List<DeepwaterFish> fishList = plugin.getLootManager().getFishList();
        int itemsPerPage = 45;
        int totalPages = (int) Math.ceil((double) fishList.size() / itemsPerPage);
        if (totalPages == 0) totalPages = 1;

        // Clamping lets callers pass page - 1, page + 1 or a value parsed from the title without
        // checking it. Example: asking for page 5 when there are 2 pages opens index 1, the last
        // page, and -1 opens index 0.
        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;

        // The title is the configured prefix followed by the 1-based page number. onInventoryClick
        // detects this menu with startsWith on the same prefix and parses whatever follows it as
        // the page, so the prefix and the number must be the only parts of the title.
        Inventory inv = Bukkit.createInventory(null, 54,
                getMsg("loot-menu.title-prefix", "\u00a78Loot Editor - Page ") + (page + 1));

        // Entries from start (inclusive) to end (exclusive) are shown. Example with 46 entries on
        // page index 1: start = 45, end = min(90, 46) = 46, so one icon is drawn.
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, fishList.size());

        for (int i = start; i < end; i++) {
            DeepwaterFish fish = fishList.get(i);
            // The icon is a clone, so the lore and the id tag added below go onto the copy and not
            // onto the item stack the entry returns.
            ItemStack item = fish.getItemStack().clone();
            ItemMeta meta = item.getItemMeta();
            // An entry whose item has no meta gets no icon, and its slot is left empty.
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add(getMsg("loot-menu.type", "\u00a77Type: \u00a7f%type%")
                        .replace("%type%", fish.getLootType().name()));

                lore.add(getMsg("loot-menu.chance", "\u00a77Chance: \u00a7f%chance%%")
                        .replace("%chance%", String.valueOf(fish.getChance())));

                lore.add(getMsg("loot-menu.xp", "\u00a77XP: \u00a7a%min%-%max%")
                        .replace("%min%", String.valueOf(fish.getMinXp()))
                        .replace("%max%", String.valueOf(fish.getMaxXp())));

                // An empty biome list is shown as the global label; a non-empty list is shown only
                // as a count, not by name.
                lore.add(getMsg("loot-menu.biomes", "\u00a77Biomes: \u00a7f%biomes%")
                        .replace("%biomes%", fish.getBiomes().isEmpty()
                                ? getMsg("loot-menu.biomes-global", "Global")
                                : String.valueOf(fish.getBiomes().size())));

                // A limit of 0 is shown with the unlimited label, which matches the "0 =
                // unlimited" hint in the edit menu; any other value is shown as the plain number.
                String limitPl = fish.getLimitPerPlayer() == 0 ? getMsg("loot-menu.limit-unlimited", "\u00a7a\u221e") : "\u00a7e" + fish.getLimitPerPlayer();
                String limitGl = fish.getLimitGlobal() == 0 ? getMsg("loot-menu.limit-unlimited", "\u00a7a\u221e") : "\u00a7e" + fish.getLimitGlobal();
                lore.add(getMsg("loot-menu.limit", "\u00a77Limit/Player: %player%  \u00a77Global: %global%")
                        .replace("%player%", limitPl)
                        .replace("%global%", limitGl));

                // The yes and no labels are looked up once and used for both the vanilla and TNT
                // lines.
                String statusYes = getMsg("loot-menu.yes", "\u00a7aYes");
                String statusNo = getMsg("loot-menu.no", "\u00a7cNo");
                lore.add(getMsg("loot-menu.vanilla", "\u00a77Vanilla: %status%")
                        .replace("%status%", fish.isVanilla() ? statusYes : statusNo));

                lore.add(getMsg("loot-menu.tnt", "\u00a77TNT: %status%")
                        .replace("%status%", fish.isBlastFishing() ? statusYes : statusNo));
                lore.add("");
                lore.add(getMsg("loot-menu.edit-hint", "\u00a7eLMB to Edit"));
                lore.add(getMsg("loot-menu.delete-hint", "\u00a7cQ to Delete"));
                meta.setLore(lore);
                // This tag is the only link from an icon back to its entry; onInventoryClick
                // ignores any top-slot item that lacks it.
                meta.getPersistentDataContainer().set(KEY_FISH_ID, PersistentDataType.STRING, fish.getId());
                item.setItemMeta(meta);
                // i - start maps the entry index to slots 0 to 44 on every page; for example entry
                // 47 on page index 1 goes to slot 2.
                inv.setItem(i - start, item);
            }
        }

        // --- КОНТРОЛ ПАНЕЛИ (нижняя строка) ---
        for (int i = 45; i < 54; i++) {
            inv.setItem(i, createButton(Material.GRAY_STAINED_GLASS_PANE, " "));
        }

        // Предыдущая страница
        if (page > 0) {
            inv.setItem(45, createButton(Material.ARROW,
                    getMsg("loot-menu.prev-page", "\u00a7aPrevious Page"),
                    getMsg("loot-menu.prev-page-lore", "\u00a77Go to page %page%").replace("%page%", String.valueOf(page))));
        }

        // Информация о странице
        inv.setItem(49, createButton(Material.BOOK,
                getMsg("loot-menu.page-info", "\u00a7ePage %current% of %total%")
                        .replace("%current%", String.valueOf(page + 1))
                        .replace("%total%", String.valueOf(totalPages)),
                getMsg("loot-menu.page-info-lore", "\u00a77Total items: \u00a7f%total_items%").replace("%total_items%", String.valueOf(fishList.size()))));

        // Меню настроек
        inv.setItem(51, createButton(Material.COMPARATOR,
                getMsg("loot-menu.settings", "\u00a76\u00a7lSettings"),
                getMsg("loot-menu.settings-lore", "\u00a77Click to open settings menu")));

        // Следующая страница
        if (page < totalPages - 1) {
            // The next arrow is drawn only before the last page; page + 2 converts the 0-based
            // index into the 1-based number of the next page, e.g. index 0 advertises page 2.
            inv.setItem(53, createButton(Material.ARROW,
                    getMsg("loot-menu.next-page", "\u00a7aNext Page"),
                    getMsg("loot-menu.next-page-lore", "\u00a77Go to page %page%").replace("%page%", String.valueOf(page + 2))));
        }

        // The inventory is fully built before it is opened, and the chest sound plays for every
        // open, including the reopen that follows each edit.
        player.openInventory(inv);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
    }

    /**
     * Открывает меню редактирования рыбы
     */
    public void openEditMenu(Player player, DeepwaterFish fish) {
        // The title is the edit prefix plus the raw entry id. The click handler treats everything
        // after the prefix as the id to look up, so the whole id has to stay in the title. Layout
        // in this 36-slot menu: decrease, value, increase buttons in slots 10-12 (chance), 19-21
        // (player limit), 23-25 (global limit), 27-29 (min XP) and 31-33 (max XP); toggles in 14,
        // 16, 17 and 22; back in 35.
        Inventory inv = Bukkit.createInventory(null, 36,
                getMsg("edit-menu.title-prefix", "\u00a78Edit: ") + fish.getId());

        // Slot 4 only shows the entry's item; the click handler has no branch for it.
        inv.setItem(4, fish.getItemStack());

        // Управление шансом
        inv.setItem(10, createButton(Material.RED_STAINED_GLASS_PANE,
                getMsg("edit-menu.decrease-chance", "\u00a7cDecrease Chance"),
                getMsg("edit-menu.decrease-chance-lore1", "\u00a77Click to -1%"),
                getMsg("edit-menu.decrease-chance-lore2", "\u00a77Shift-Click to -5%")));
        // The value button in the middle of each triple (11, 20, 24, 28, 32) opens chat input
        // rather than stepping the value.
        inv.setItem(11, createButton(Material.PAPER,
                getMsg("edit-menu.chance", "\u00a7fChance: \u00a7a%chance%%").replace("%chance%", String.valueOf(fish.getChance())),
                getMsg("edit-menu.chance-lore1", "\u00a77Current Drop Chance"),
                getMsg("edit-menu.chance-lore2", "\u00a7eClick to type custom value")));
        inv.setItem(12, createButton(Material.LIME_STAINED_GLASS_PANE,
                getMsg("edit-menu.increase-chance", "\u00a7aIncrease Chance"),
                getMsg("edit-menu.increase-chance-lore1", "\u00a77Click to +1%"),
                getMsg("edit-menu.increase-chance-lore2", "\u00a77Shift-Click to +5%")));

        // Переключатель текущего биома
        String currentBiome = player.getWorld().getBiome(player.getLocation()).getKey().toString();
        // The biome is read at the player's current location as a namespaced key string and
        // matched against the entry's biome list, so that list must hold keys in the same string
        // form for the toggle to show as allowed.
        boolean hasBiome = fish.getBiomes().contains(currentBiome);
        inv.setItem(14, createButton(hasBiome ? Material.LIME_DYE : Material.GRAY_DYE,
                getMsg("edit-menu.biome-toggle", "\u00a7fToggle Current Biome"),
                getMsg("edit-menu.biome-lore1", "\u00a77Biome: \u00a7e%biome%").replace("%biome%", currentBiome),
                getMsg("edit-menu.biome-lore2", "\u00a77Status: %status%").replace("%status%", hasBiome ? getMsg("edit-menu.biome-allowed", "\u00a7aAllowed") : getMsg("edit-menu.biome-ignored", "\u00a7cIgnored")),
                getMsg("edit-menu.biome-total", "\u00a77Total Biomes: %total%").replace("%total%", String.valueOf(fish.getBiomes().size()))));

        // The lore documents the cycle order that the slot 16 click branch implements.
        inv.setItem(16, createButton(Material.HOPPER,
                getMsg("edit-menu.type", "\u00a7fType: \u00a7e%type%").replace("%type%", fish.getLootType().name()),
                getMsg("edit-menu.type-lore1", "\u00a77Click to cycle"), getMsg("edit-menu.type-lore2", "\u00a77FISH -> TREASURE -> TRASH")));
        // The vanilla and TNT labels use the settings-menu status keys, so changing the enabled or
        // disabled wording there changes it here as well.
        inv.setItem(17, createButton(fish.isVanilla() ? Material.ENCHANTED_BOOK : Material.BOOK,
                getMsg("edit-menu.vanilla", "\u00a7fVanilla Mode: %status%")
                        .replace("%status%",
                                fish.isVanilla()
                                        ? getMsg("settings-menu.status-enabled", "\u00a7aENABLED")
                                        : getMsg("settings-menu.status-disabled", "\u00a7cDISABLED")),
                getMsg("edit-menu.vanilla-lore1", "\u00a77If enabled, item will drop"),
                getMsg("edit-menu.vanilla-lore2", "\u00a77without custom name/lore"),
                getMsg("edit-menu.vanilla-lore3", "\u00a77(stackable with vanilla)")));

        // Управление Лимитами — Player
        String plLabel = fish.getLimitPerPlayer() == 0
                ? getMsg("edit-menu.limit-unlimited", "\u00a7a\u221e (off)")
                : "\u00a7e" + fish.getLimitPerPlayer();
        inv.setItem(19, createButton(Material.RED_STAINED_GLASS_PANE,
                getMsg("edit-menu.decrease-limit-player", "\u00a7cDecrease Limit/Player"),
                getMsg("edit-menu.decrease-limit-lore1", "\u00a77Click to -1"),
                getMsg("edit-menu.decrease-limit-lore2", "\u00a77Shift-Click to -10")));
        // The player-limit label is worked out above: 0 shows the unlimited text, e.g. a limit of
        // 3 shows as 3 in yellow.
        inv.setItem(20, createButton(Material.TRIPWIRE_HOOK,
                getMsg("edit-menu.limit-player", "\u00a7fLimit per Player: %limit%").replace("%limit%", plLabel),
                getMsg("edit-menu.limit-player-lore1", "\u00a770 = unlimited"),
                getMsg("edit-menu.limit-player-lore2", "\u00a77How many times a single player"),
                getMsg("edit-menu.limit-player-lore3", "\u00a77can get this item"),
                getMsg("edit-menu.limit-player-lore4", "\u00a7eClick to type custom value")));
        inv.setItem(21, createButton(Material.LIME_STAINED_GLASS_PANE,
                getMsg("edit-menu.increase-limit-player", "\u00a7aIncrease Limit/Player"),
                getMsg("edit-menu.increase-limit-lore1", "\u00a77Click to +1"),
                getMsg("edit-menu.increase-limit-lore2", "\u00a77Shift-Click to +10")));
        // The icon material reflects the current state: TNT when blast fishing is on, a firework
        // star when off.
        inv.setItem(22, createButton(fish.isBlastFishing() ? Material.TNT : Material.FIREWORK_STAR,
                getMsg("edit-menu.tnt", "\u00a7fTNT Fishing: %status%")
                        .replace("%status%",
                                fish.isBlastFishing()
                                        ? getMsg("settings-menu.status-enabled", "\u00a7aENABLED")
                                        : getMsg("settings-menu.status-disabled", "\u00a7cDISABLED")),
                getMsg("edit-menu.tnt-lore1", "\u00a77If enabled, this item"),
                getMsg("edit-menu.tnt-lore2", "\u00a77can be caught using TNT")));

        // Управление лимитами — Global
        String glLabel = fish.getLimitGlobal() == 0
                ? getMsg("edit-menu.limit-unlimited", "\u00a7a\u221e (off)")
                : "\u00a7e" + fish.getLimitGlobal();
        inv.setItem(23, createButton(Material.RED_STAINED_GLASS_PANE,
                getMsg("edit-menu.decrease-limit-global", "\u00a7cDecrease Global Limit"),
                getMsg("edit-menu.decrease-limit-lore1", "\u00a77Click to -1"),
                getMsg("edit-menu.decrease-limit-lore2", "\u00a77Shift-Click to -10")));
        // The lore also shows how many times the entry has already dropped server-wide, read from
        // the limit manager by entry id each time the menu is drawn.
        inv.setItem(24, createButton(Material.CLOCK,
                getMsg("edit-menu.limit-global", "\u00a7fGlobal Limit: %limit%").replace("%limit%", glLabel),
                getMsg("edit-menu.limit-global-lore1", "\u00a770 = unlimited"),
                getMsg("edit-menu.limit-global-lore2", "\u00a77How many times item can drop"),
                getMsg("edit-menu.limit-global-lore3", "\u00a77on the entire server"),
                getMsg("edit-menu.limit-global-lore4", "\u00a7eClick to type custom value"),
                getMsg("edit-menu.limit-global-lore5", "\u00a77Currently dropped: \u00a7f%count%").replace("%count%", String.valueOf(plugin.getLimitManager().getGlobalCount(fish.getId())))));
        inv.setItem(25, createButton(Material.LIME_STAINED_GLASS_PANE,
                getMsg("edit-menu.increase-limit-global", "\u00a7aIncrease Global Limit"),
                getMsg("edit-menu.increase-limit-lore1", "\u00a77Click to +1"),
                getMsg("edit-menu.increase-limit-lore2", "\u00a77Shift-Click to +10")));

        // Управление опытом — Min XP
        inv.setItem(27, createButton(Material.RED_STAINED_GLASS_PANE,
                getMsg("edit-menu.decrease-min-xp", "\u00a7cDecrease Min XP"),
                getMsg("edit-menu.decrease-xp-lore1", "\u00a77Click to -1"),
                getMsg("edit-menu.decrease-xp-lore2", "\u00a77Shift-Click to -5")));
        // The min and max XP buttons show the stored values as they are.
        inv.setItem(28, createButton(Material.EXPERIENCE_BOTTLE,
                getMsg("edit-menu.min-xp", "\u00a7fMin XP: \u00a7a%xp%").replace("%xp%", String.valueOf(fish.getMinXp())),
                getMsg("edit-menu.min-xp-lore1", "\u00a77Minimum XP from loot"),
                getMsg("edit-menu.min-xp-lore2", "\u00a7eClick to type custom value")));
        inv.setItem(29, createButton(Material.LIME_STAINED_GLASS_PANE,
                getMsg("edit-menu.increase-min-xp", "\u00a7aIncrease Min XP"),
                getMsg("edit-menu.increase-xp-lore1", "\u00a77Click to +1"),
                getMsg("edit-menu.increase-xp-lore2", "\u00a77Shift-Click to +5")));

        // Управление опытом — Max XP
        inv.setItem(31, createButton(Material.RED_STAINED_GLASS_PANE,
                getMsg("edit-menu.decrease-max-xp", "\u00a7cDecrease Max XP"),
                getMsg("edit-menu.decrease-xp-lore1", "\u00a77Click to -1"),
                getMsg("edit-menu.decrease-xp-lore2", "\u00a77Shift-Click to -5")));
        // Max XP uses the same lore layout and step sizes as min XP.
        inv.setItem(32, createButton(Material.EXPERIENCE_BOTTLE,
                getMsg("edit-menu.max-xp", "\u00a7fMax XP: \u00a7a%xp%").replace("%xp%", String.valueOf(fish.getMaxXp())),
                getMsg("edit-menu.max-xp-lore1", "\u00a77Maximum XP from loot"),
                getMsg("edit-menu.max-xp-lore2", "\u00a7eClick to type custom value")));
        inv.setItem(33, createButton(Material.LIME_STAINED_GLASS_PANE,
                getMsg("edit-menu.increase-max-xp", "\u00a7aIncrease Max XP"),
                getMsg("edit-menu.increase-xp-lore1", "\u00a77Click to +1"),
                getMsg("edit-menu.increase-xp-lore2", "\u00a77Shift-Click to +5")));

        // Кнопка назад
        inv.setItem(35, createButton(Material.ARROW,
                getMsg("edit-menu.back", "\u00a7aBack"),
                getMsg("edit-menu.back-lore", "\u00a77Return to list")));

        // Each click that changes the entry reaches this method again through refreshEdit, so all
        // labels are redrawn from the updated entry.
        player.openInventory(inv);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
    }

    // Помощник для сокращения повторяющихся вызовов getMessage
    private String getMsg(String key, String def) {
        // The configured message is used whenever getMessage returns non-null; only a null result
        // falls back to the built-in default, so each default here must match the text the click
        // handler compares titles against.
        String msg = plugin.getConfigManager().getMessage(key);
        return msg != null ? msg : def;
    }

    /**
     * Открывает меню настроек
     */
    public void openSettingsMenu(Player player) {
        // Unlike the other two menus, this title carries no variable part, and the click handler
        // matches it with equals rather than startsWith.
        String title = getMsg("settings-menu.title", "\u00a78Deepwater Settings");
        // 45 slots: toggles in rows two and three, language at 38, back at 40.
        Inventory inv = Bukkit.createInventory(null, 45, title);

        // Заполняем пустое пространство
        for (int i = 0; i < 45; i++) {
            // Every slot starts as a pane; the toggles below replace the ones they use, and a
            // click on a leftover pane matches no case in the settings switch.
            inv.setItem(i, createButton(Material.GRAY_STAINED_GLASS_PANE, " "));
        }

        // The two status strings are looked up once and reused by every toggle.
        String enabledStr = getMsg("settings-menu.status-enabled", "\u00a7aENABLED");
        String disabledStr = getMsg("settings-menu.status-disabled", "\u00a7cDISABLED");

        // Кнопки настроек
        boolean minigame = plugin.getConfig().getBoolean("fishing.minigame-enabled", true);
        // Each toggle reads its key with a fallback default. These fallbacks must match the one
        // used when the key is flipped in onInventoryClick, which is true for every key except
        // vanilla loot, or a missing key would show one state and flip to the same state.
        inv.setItem(10, createButton(minigame ? Material.FISHING_ROD : Material.BARRIER,
                getMsg("settings-menu.minigame", "\u00a7fMinigame"),
                getMsg("settings-menu.minigame-lore", "\u00a77Status: %status%").replace("%status%", minigame ? enabledStr : disabledStr)));

        // Vanilla loot is the only toggle whose missing key reads as off.
        boolean vanilla = plugin.getConfig().getBoolean("fishing.vanilla-loot-enabled", false);
        inv.setItem(11, createButton(vanilla ? Material.COD : Material.BARRIER,
                getMsg("settings-menu.vanilla-loot", "\u00a7fVanilla Loot"),
                getMsg("settings-menu.vanilla-loot-lore", "\u00a77Status: %status%").replace("%status%", vanilla ? enabledStr : disabledStr)));

        boolean blast = plugin.getConfig().getBoolean("fishing.blast-fishing-enabled", true);
        inv.setItem(12, createButton(blast ? Material.TNT : Material.GUNPOWDER,
                getMsg("settings-menu.blast-fishing", "\u00a7fBlast Fishing"),
                getMsg("settings-menu.blast-fishing-lore", "\u00a77Status: %status%").replace("%status%", blast ? enabledStr : disabledStr)));

        // Icons swap material with state so the state can be seen without reading the lore.
        boolean water = plugin.getConfig().getBoolean("water-source-validation.enabled", true);
        inv.setItem(13, createButton(water ? Material.WATER_BUCKET : Material.BUCKET,
                getMsg("settings-menu.water-check", "\u00a7fWater Source Check"),
                getMsg("settings-menu.water-check-lore", "\u00a77Status: %status%").replace("%status%", water ? enabledStr : disabledStr)));

        boolean scares = plugin.getConfig().getBoolean("fishing-scares.enabled", true);
        // This switch covers scares in general; the source toggles beside it are separate keys and
        // are not greyed out when it is off.
        inv.setItem(14, createButton(scares ? Material.REDSTONE_LAMP : Material.LEVER,
                getMsg("settings-menu.scares-global", "\u00a7fScares Global"),
                getMsg("settings-menu.scares-global-lore", "\u00a77Status: %status%").replace("%status%", scares ? enabledStr : disabledStr)));

        // --- SCARE SUB-TOGGLES ---
        boolean chat = plugin.getConfig().getBoolean("fishing-scares.sources.chat.enabled", true);
        // Each scare source is shown from its own enabled key under fishing-scares.sources.
        inv.setItem(15, createButton(chat ? Material.PAPER : Material.BARRIER,
                getMsg("settings-menu.chat-scares", "\u00a7fChat Scares"),
                getMsg("settings-menu.chat-scares-lore", "\u00a77Status: %status%").replace("%status%", chat ? enabledStr : disabledStr)));

        boolean voice = plugin.getConfig().getBoolean("fishing-scares.sources.voice-chat.enabled", true);
        inv.setItem(16, createButton(voice ? Material.NOTE_BLOCK : Material.BARRIER,
                getMsg("settings-menu.voice-scares", "\u00a7fVoice Scares"),
                getMsg("settings-menu.voice-scares-lore", "\u00a77Status: %status%").replace("%status%", voice ? enabledStr : disabledStr)));

        boolean movement = plugin.getConfig().getBoolean("fishing-scares.sources.movement.enabled", true);
        inv.setItem(19, createButton(movement ? Material.LEATHER_BOOTS : Material.BARRIER,
                getMsg("settings-menu.movement-scares", "\u00a7fMovement Scares"),
                getMsg("settings-menu.movement-scares-lore", "\u00a77Status: %status%").replace("%status%", movement ? enabledStr : disabledStr)));

        boolean containers = plugin.getConfig().getBoolean("fishing-scares.sources.containers.enabled", true);
        inv.setItem(20, createButton(containers ? Material.CHEST : Material.BARRIER,
                getMsg("settings-menu.container-scares", "\u00a7fContainer Scares"),
                getMsg("settings-menu.container-scares-lore", "\u00a77Status: %status%").replace("%status%", containers ? enabledStr : disabledStr)));

        // --- БЛОКИ: ВКЛЮЧЕНО, ТОЛЬКО ЕСЛИ ВКЛЮЧЕНЫ ОБА ПАРАМЕТРА ---
        boolean blocksOnBreak = plugin.getConfig().getBoolean("fishing-scares.sources.blocks.on-break", true);
        // Blocks have no single enabled key; the button shows enabled only when both on-break and
        // on-place are true. Example: break true and place false show as disabled.
        boolean blocksOnPlace = plugin.getConfig().getBoolean("fishing-scares.sources.blocks.on-place", true);
        // The slot 21 click branch uses the same AND rule, so what is shown and what is toggled
        // stay consistent.
        boolean blocks = blocksOnBreak && blocksOnPlace;
        inv.setItem(21, createButton(blocks ? Material.STONE : Material.BARRIER,
                getMsg("settings-menu.block-scares", "\u00a7fBlock Scares"),
                getMsg("settings-menu.block-scares-lore", "\u00a77Status: %status%").replace("%status%", blocks ? enabledStr : disabledStr)));

        boolean explosions = plugin.getConfig().getBoolean("fishing-scares.sources.explosions.enabled", true);
        inv.setItem(22, createButton(explosions ? Material.FIREWORK_ROCKET : Material.BARRIER,
                getMsg("settings-menu.explosion-scares", "\u00a7fExplosion Scares"),
                getMsg("settings-menu.explosion-scares-lore", "\u00a77Status: %status%").replace("%status%", explosions ? enabledStr : disabledStr)));

        boolean projectiles = plugin.getConfig().getBoolean("fishing-scares.sources.projectiles.enabled", true);
        inv.setItem(23, createButton(projectiles ? Material.ARROW : Material.BARRIER,
                getMsg("settings-menu.projectile-scares", "\u00a7fProjectile Scares"),
                getMsg("settings-menu.projectile-scares-lore", "\u00a77Status: %status%").replace("%status%", projectiles ? enabledStr : disabledStr)));

        boolean splashes = plugin.getConfig().getBoolean("fishing-scares.sources.splashes.enabled", true);
        inv.setItem(24, createButton(splashes ? Material.AXOLOTL_BUCKET : Material.BARRIER,
                getMsg("settings-menu.splash-scares", "\u00a7fSplash Scares"),
                getMsg("settings-menu.splash-scares-lore", "\u00a77Status: %status%").replace("%status%", splashes ? enabledStr : disabledStr)));

        // --- СМЕРТЬ (ключ entities) ---
        boolean death = plugin.getConfig().getBoolean("fishing-scares.sources.entities.enabled", true);
        // The death button reads the entities key; flipping it in onInventoryClick also writes the
        // same value to the death key.
        inv.setItem(25, createButton(death ? Material.BONE : Material.BARRIER,
                getMsg("settings-menu.death-scares", "\u00a7fDeath Scares"),
                getMsg("settings-menu.death-scares-lore", "\u00a77Status: %status%").replace("%status%", death ? enabledStr : disabledStr)));

        // Язык
        String lang = plugin.getConfig().getString("language", "en");
        // Only "ru" gets its own display name; every other language code, including any extra
        // messages file found at click time, is shown with the English name.
        String langName = lang.equals("ru") ? "Русский" : "English";
        // The language lore default contains a line break, which createButton splits into two lore
        // lines.
        inv.setItem(38, createButton(Material.WRITABLE_BOOK,
                getMsg("settings-menu.language", "\u00a7eLanguage: \u00a7f%lang%").replace("%lang%", lang.toUpperCase()),
                getMsg("settings-menu.language-lore", "\u00a77Click to switch language\n\u00a77Current: \u00a7a%lang_name%").replace("%lang_name%", langName)));

        // Back returns to the first page of the loot list.
        inv.setItem(40, createButton(Material.ARROW,
                getMsg("settings-menu.back", "\u00a7aBack"),
                getMsg("settings-menu.back-lore", "\u00a77Return to loot editor")));

        player.openInventory(inv);
        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1f, 1f);
    }

    /**
     * Builds a display item from a material, a name and any number of lore strings. Null lore
     * strings are skipped and strings with line breaks become several lore lines, so config
     * messages can hold multi-line lore in one value. With no lore arguments the item gets an
     * empty lore list.
     */
    private ItemStack createButton(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Строки с переносом разбиваются на отдельные строки лора, null пропускается
            List<String> loreList = new ArrayList<>();
            for (String s : lore) {
                if (s != null) {
                    if (s.contains("\n")) {
                        // String.split drops trailing empty strings, so "A\nB\n" gives two lines
                        // and not three.
                        for (String split : s.split("\n")) loreList.add(split);
                    } else {
                        loreList.add(s);
                    }
                }
            }
            // Lore and meta are applied only when the item has meta; otherwise the plain stack is
            // returned with no name.
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can use these menus; other clickers are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Each menu is identified by its title, and both prefixes are read with the same keys and
        // defaults the open methods used, so they match the titles those methods produce.
        String title = event.getView().getTitle();
        String lootPrefix = getMsg("loot-menu.title-prefix", "\u00a78Loot Editor - Page ");
        String editPrefix = getMsg("edit-menu.title-prefix", "\u00a78Edit: ");

        // --- ЛОГИКА СПИСКА ЛУТА ---
        if (title.startsWith(lootPrefix)) {
            // Cancelling covers clicks in both the top menu and the player's own inventory while
            // this view is open, so no item can be moved or taken.
            event.setCancelled(true);
            int page = 0;
            // The page is taken back from the title: "...Page 3" gives index 2. Any parse failure
            // leaves page 0, and openLootMenu clamps whatever value is passed.
            try { page = Integer.parseInt(title.substring(lootPrefix.length())) - 1; } catch (Exception ignored) {}

            // getSlot is the index inside the clicked inventory, which is correct here because the
            // check confirms the click was in the top menu.
            if (event.getClickedInventory() == event.getView().getTopInventory()) {
                int slot = event.getSlot();

                // Управление страницей
                if (slot == 45 && event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ARROW) {
                    openLootMenu(player, page - 1);
                    return;
                }
                if (slot == 53 && event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.ARROW) {
                    openLootMenu(player, page + 1);
                    return;
                }

                // Нижняя строка (кнопки управления)
                if (slot >= 45) {
                    if (slot == 51) { // Настройки
                        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                        openSettingsMenu(player);
                    }
                    return;
                }
            }

            // Добавление предметов из инвентаря игрока
            if (event.getClickedInventory() != event.getView().getTopInventory()) {
                if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
                    ItemStack clickedItem = event.getCurrentItem();
                    // Id: lower-case material name, an underscore and the first four characters of
                    // a random UUID, e.g. "cod_3f9a".
                    String id = clickedItem.getType().name().toLowerCase() + "_" + UUID.randomUUID().toString().substring(0, 4);
                    // Arguments follow the order used by the copy constructors below: id, display
                    // name from the config manager, chance 10.0, no entity type, material, custom
                    // model data or 0, weight 1.0 to 5.0, difficulty 1.0, erraticness 0.1, FISH,
                    // empty biome list (global), no symbol, a clone of the clicked stack, limits 0
                    // and 0 (unlimited), vanilla off, blast fishing on, XP 5 to 10. The player
                    // keeps the stack because the event is cancelled.
                    DeepwaterFish newFish = new DeepwaterFish(
                            id, plugin.getConfigManager().getItemName(clickedItem), 10.0, null, clickedItem.getType(),
                            (clickedItem.getItemMeta() != null && clickedItem.getItemMeta().hasCustomModelData()) ? clickedItem.getItemMeta().getCustomModelData() : 0,
                            1.0, 5.0, 1.0, 0.1, FishType.FISH, new ArrayList<>(), null, clickedItem.clone(), 0, 0, false, true, 5, 10
                    );
                    // The new entry is added and then saved right away, so it stays even if the
                    // menu is never touched again.
                    plugin.getLootManager().addFish(newFish);
                    plugin.getLootManager().saveLoot();
                    player.sendMessage(getMsg("loot-menu.item-added", "\u00a7aAdded item: %id%").replace("%id%", id));
                    // The list is reopened on the same page, so the new entry appears only if its
                    // place in the list falls on that page.
                    openLootMenu(player, page);
                }
                return;
            }

            // Only icons carrying the id tag count as entries; empty slots and untagged items end
            // the click here.
            if (event.getCurrentItem() == null) return;
            ItemStack clicked = event.getCurrentItem();
            ItemMeta meta = clicked.getItemMeta();
            if (meta == null || !meta.getPersistentDataContainer().has(KEY_FISH_ID, PersistentDataType.STRING)) return;

            String fishId = meta.getPersistentDataContainer().get(KEY_FISH_ID, PersistentDataType.STRING);
            DeepwaterFish fish = plugin.getLootManager().getFish(fishId);

            // The tagged id may no longer exist, for example when the list changed after this menu
            // was drawn; the menu is redrawn from the current list.
            if (fish == null) {
                player.sendMessage(getMsg("loot-menu.item-not-found", "\u00a7cError: Fish not found (Id: %id%)").replace("%id%", fishId));
                openLootMenu(player, page);
                return;
            }

            // Обработка удаления или редактирования
            if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
                plugin.getLootManager().removeFish(fish.getId());
                player.playSound(player.getLocation(), Sound.BLOCK_LAVA_EXTINGUISH, 1f, 1f);
                openLootMenu(player, page);
            } else if (event.isLeftClick()) {
                // Left clicks open the editor; right clicks and other click types on an entry do
                // nothing.
                openEditMenu(player, fish);
            }
        }
        // --- ЛОГИКА МЕНЮ РЕДАКТИРОВАНИЯ ---
        else if (title.startsWith(editPrefix)) {
            event.setCancelled(true);
            // The entry id is everything after the edit prefix in the title, which openEditMenu
            // built as prefix plus id.
            String fishId = title.substring(editPrefix.length());
            DeepwaterFish fish = plugin.getLootManager().getFish(fishId);
            // If the entry was removed after this menu opened, the menu just closes.
            if (fish == null) { player.closeInventory(); return; }
            // Raw slots 0 to 35 are this 36-slot menu, and the player's inventory starts at raw
            // slot 36, so clicks there match no branch below.
            int slot = event.getRawSlot();

            // Back always opens page 1 of the list, not the page the edit started from.
            if (slot == 35) {
                openLootMenu(player);
                return;
            }

            // --- Chance Editing ---
            if (slot == 11) {
                // startInput closes the menu and waits for a chat reply; the return stops any
                // later branch from running on this click.
                startInput(player, fish.getId(), InputMode.CHANCE, getMsg("chat-input.chance-prompt", "\u00a7aEnter new chance (e.g. 5.5). \u00a770 = disable. 'cancel' = abort."));
                return;
            }
            // The slot checks below do not return after a step, but each handles its own slots, so
            // at most one branch acts on a click. Shift steps by 5, a plain click by 1.
            if (slot == 10 || slot == 12) {
                double change = event.isShiftClick() ? 5.0 : 1.0;
                // The result is rounded to four decimal places to drop floating-point leftovers
                // from repeated steps, then kept within 0 to 100. Example: 3.0 minus 5 gives
                // max(0, -2) = 0, and 98.0 plus 5 gives min(100, 103) = 100.
                double newChance = slot == 10
                        ? Math.max(0.0, Math.round((fish.getChance() - change) * 10000.0) / 10000.0)
                        : Math.min(100.0, Math.round((fish.getChance() + change) * 10000.0) / 10000.0);
                // The update replaces the stored entry, and refreshEdit then reads it back by id
                // so the menu shows the new value and not the stale fish object.
                updateFishChance(fish, newChance);
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }

            // --- Player Limit Editing ---
            if (slot == 20) {
                // Player limit takes any whole number typed in chat; onPlayerChat clamps negative
                // values to 0.
                startInput(player, fish.getId(), InputMode.LIMIT_PLAYER, getMsg("chat-input.limit-player-prompt", "\u00a7aEnter player limit (integer). \u00a770 = unlimited. 'cancel' = abort."));
                return;
            }
            if (slot == 19 || slot == 21) {
                int change = event.isShiftClick() ? 10 : 1;
                // Decrease stops at 0, which means unlimited, and increase has no upper bound.
                // Example: limit 3 with a shift-decrease gives max(0, -7) = 0.
                int val = slot == 19 ? Math.max(0, fish.getLimitPerPlayer() - change) : fish.getLimitPerPlayer() + change;
                // The global limit is passed through unchanged so only the player limit moves.
                updateFishLimits(fish, val, fish.getLimitGlobal());
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }

            // --- Global Limit Editing ---
            if (slot == 24) {
                // Global limit is typed in the same way as the player limit.
                startInput(player, fish.getId(), InputMode.LIMIT_GLOBAL, getMsg("chat-input.limit-global-prompt", "\u00a7aEnter global limit (integer). \u00a770 = unlimited. 'cancel' = abort."));
                return;
            }
            if (slot == 23 || slot == 25) {
                int change = event.isShiftClick() ? 10 : 1;
                // Same step and floor rule as the player limit, applied to the global limit while
                // the player limit is kept.
                int val = slot == 23 ? Math.max(0, fish.getLimitGlobal() - change) : fish.getLimitGlobal() + change;
                updateFishLimits(fish, fish.getLimitPerPlayer(), val);
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }

            // --- Min XP Editing ---
            if (slot == 28) {
                // Min XP input accepts whole numbers only.
                startInput(player, fish.getId(), InputMode.MIN_XP, getMsg("chat-input.min-xp-prompt", "\u00a7aEnter minimum XP (integer). 'cancel' = abort."));
                return;
            }
            if (slot == 27 || slot == 29) {
                int change = event.isShiftClick() ? 5 : 1;
                // Min XP steps by 5 on shift, otherwise 1, with a floor of 0; max XP is passed
                // through unchanged.
                int val = slot == 27 ? Math.max(0, fish.getMinXp() - change) : fish.getMinXp() + change;
                updateFishXp(fish, val, fish.getMaxXp());
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }

            // --- Max XP Editing ---
            if (slot == 32) {
                // Max XP input accepts whole numbers only.
                startInput(player, fish.getId(), InputMode.MAX_XP, getMsg("chat-input.max-xp-prompt", "\u00a7aEnter maximum XP (integer). 'cancel' = abort."));
                return;
            }
            if (slot == 31 || slot == 33) {
                int change = event.isShiftClick() ? 5 : 1;
                // Max XP uses the same step and floor, keeping min XP as it is.
                int val = slot == 31 ? Math.max(0, fish.getMaxXp() - change) : fish.getMaxXp() + change;
                updateFishXp(fish, fish.getMinXp(), val);
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }

            // --- Other Toggles ---
            if (slot == 14) {
                // The biome is read again at click time from where the player stands now, which
                // may differ from the biome the menu showed if the player has moved.
                String currentBiome = player.getWorld().getBiome(player.getLocation()).getKey().toString();
                // A copy of the list is changed and handed to the replacement entry, so the list
                // inside the current entry object is left untouched.
                List<String> biomes = new ArrayList<>(fish.getBiomes());
                if (biomes.contains(currentBiome)) {
                    biomes.remove(currentBiome);
                    player.sendMessage(getMsg("edit-menu.biome-removed", "\u00a7cRemoved biome: %biome%").replace("%biome%", currentBiome));
                } else {
                    biomes.add(currentBiome);
                    player.sendMessage(getMsg("edit-menu.biome-added", "\u00a7aAdded biome: %biome%").replace("%biome%", currentBiome));
                }
                // Every field is copied from the old entry except biomes. The argument order must
                // match the DeepwaterFish constructor exactly, as in the other rebuilds in this
                // class.
                DeepwaterFish updated = new DeepwaterFish(fish.getId(), fish.getDisplayName(), fish.getChance(), fish.getEntityType(), fish.getMaterial(), fish.getCustomModelData(), fish.getMinWeight(), fish.getMaxWeight(), fish.getDifficulty(), fish.getErraticness(), fish.getLootType(), biomes, fish.getSymbol(), fish.getSourceItem(), fish.getLimitPerPlayer(), fish.getLimitGlobal(), fish.isVanilla(), fish.isBlastFishing(), fish.getMinXp(), fish.getMaxXp());
                plugin.getLootManager().updateFish(updated);
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            }
            if (slot == 16) {
                // Cycle FISH, TREASURE, TRASH, then back to FISH; any other type also becomes
                // FISH.
                FishType newType = FishType.FISH;
                if (fish.getLootType() == FishType.FISH) newType = FishType.TREASURE;
                else if (fish.getLootType() == FishType.TREASURE) newType = FishType.TRASH;

                DeepwaterFish updated = new DeepwaterFish(fish.getId(), fish.getDisplayName(), fish.getChance(), fish.getEntityType(), fish.getMaterial(), fish.getCustomModelData(), fish.getMinWeight(), fish.getMaxWeight(), fish.getDifficulty(), fish.getErraticness(), newType, fish.getBiomes(), fish.getSymbol(), fish.getSourceItem(), fish.getLimitPerPlayer(), fish.getLimitGlobal(), fish.isVanilla(), fish.isBlastFishing(), fish.getMinXp(), fish.getMaxXp());
                plugin.getLootManager().updateFish(updated);
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }
            if (slot == 17) {
                // Vanilla mode is flipped by negating it in the constructor call, and every other
                // field is copied.
                DeepwaterFish updated = new DeepwaterFish(fish.getId(), fish.getDisplayName(), fish.getChance(), fish.getEntityType(), fish.getMaterial(), fish.getCustomModelData(), fish.getMinWeight(), fish.getMaxWeight(), fish.getDifficulty(), fish.getErraticness(), fish.getLootType(), fish.getBiomes(), fish.getSymbol(), fish.getSourceItem(), fish.getLimitPerPlayer(), fish.getLimitGlobal(), !fish.isVanilla(), fish.isBlastFishing(), fish.getMinXp(), fish.getMaxXp());
                plugin.getLootManager().updateFish(updated);
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }
            if (slot == 22) {
                // TNT fishing is flipped through updateFishBlastFishing.
                updateFishBlastFishing(fish, !fish.isBlastFishing());
                refreshEdit(player, fishId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            }
        }
        // --- ЛОГИКА МЕНЮ НАСТРОЕК ---
        else if (title.equals(getMsg("settings-menu.title", "\u00a78Deepwater Settings"))) {
            // Settings clicks are cancelled like the others, and raw slots are used so clicks in
            // the player's own inventory match no case.
            event.setCancelled(true);
            int slot = event.getRawSlot();
            // Back returns to page 1 of the loot list.
            if (slot == 40) { player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f); openLootMenu(player); return; }

            // A slot that sets neither a path nor the block flag, such as a filler pane, falls
            // through both branches below and does nothing.
            String path = null;
            boolean isBlockSetting = false;

            switch (slot) {
                case 10: path = "fishing.minigame-enabled"; break;
                case 11: path = "fishing.vanilla-loot-enabled"; break;
                case 12: path = "fishing.blast-fishing-enabled"; break;
                case 13: path = "water-source-validation.enabled"; break;
                case 14: path = "fishing-scares.enabled"; break;
                case 15: path = "fishing-scares.sources.chat.enabled"; break;
                case 16: path = "fishing-scares.sources.voice-chat.enabled"; break;
                case 19: path = "fishing-scares.sources.movement.enabled"; break;
                case 20: path = "fishing-scares.sources.containers.enabled"; break;
                // Blocks need two keys changed together, so this case only sets a flag for the
                // dedicated branch below.
                case 21: isBlockSetting = true; break;
                case 22: path = "fishing-scares.sources.explosions.enabled"; break;
                case 23: path = "fishing-scares.sources.projectiles.enabled"; break;
                case 24: path = "fishing-scares.sources.splashes.enabled"; break;
                // Death scares are stored under the entities key; the matching death key is kept
                // in step further down.
                case 25: path = "fishing-scares.sources.entities.enabled"; break; // Используем ключ entities
                case 38:
                    // The language button cycles through the available language codes and switches
                    // to the next one.
                    String currentLang = plugin.getConfig().getString("language", "en");

                    // listFiles() returns null if the data folder is missing or an I/O error occurs
                    File[] files = plugin.getDataFolder().listFiles((d, name) -> name.startsWith("messages_") && name.endsWith(".yml"));
                    List<String> availableLangs = new ArrayList<>();

                    if (files != null) {
                        for (File f : files) {
                            String name = f.getName();
                            // Strips the nine characters of "messages_" and the four of ".yml":
                            // "messages_de.yml" gives "de".
                            availableLangs.add(name.substring(9, name.length() - 4));
                        }
                    }

                    // Гарантируем, что en и ru всегда присутствуют в списке
                    if (!availableLangs.contains("en")) availableLangs.add("en");
                    if (!availableLangs.contains("ru")) availableLangs.add("ru");
                    // Sorting makes the cycle order alphabetical and independent of file system
                    // order. Example with [en, ru]: from en, (0 + 1) % 2 = 1 gives ru; from ru, (1
                    // + 1) % 2 = 0 gives en.
                    Collections.sort(availableLangs);

                    int idx = availableLangs.indexOf(currentLang);
                    // Если язык из конфига не найден в списке, считаем текущим первый
                    if (idx == -1) {
                        // An unknown code is treated as index 0, so the switch goes to the second
                        // code in the sorted list, e.g. "xx" with [en, ru] becomes ru.
                        idx = 0;
                    }
                    String nextLang = availableLangs.get((idx + 1) % availableLangs.size());
                    // The value is saved to disk before reloadConfig, since reloadConfig reads the
                    // file again and would otherwise replace the change with the old value.
                    plugin.getConfig().set("language", nextLang);
                    plugin.saveConfig(); // Сохраняем язык

                    // Перезагружаем конфиг, сообщения и лут, чтобы применить новый язык
                    plugin.reloadConfig();
                    // The message and loot managers reload after the config, so they see the new
                    // language.
                    plugin.getConfigManager().reload();
                    plugin.getLootManager().reload();

                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                    // The settings menu is reopened with the new messages, and its title may be in
                    // the new language.
                    openSettingsMenu(player);
                    return;
            }

            if (path != null) {
                // An absent key reads as the menu shows it: on, but for vanilla loot.
                boolean val = plugin.getConfig().getBoolean(path, !path.equals("fishing.vanilla-loot-enabled"));
                // The stored value is inverted and written. Example: a missing chat key reads as
                // true, so false is written.
                plugin.getConfig().set(path, !val);

                // Ключ death переключается вместе с entities
                if (path.equals("fishing-scares.sources.entities.enabled")) {
                    // The death key always gets the same value as entities, whatever its own value
                    // was.
                    plugin.getConfig().set("fishing-scares.sources.death.enabled", !val);
                }

                // Each toggle is saved at once; no reload is done here, unlike the language
                // switch.
                plugin.saveConfig();
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                openSettingsMenu(player);
            }
            else if (isBlockSetting) {
                // --- УМНОЕ ПЕРЕКЛЮЧЕНИЕ БЛОКОВ ---
                boolean currentBreak = plugin.getConfig().getBoolean("fishing-scares.sources.blocks.on-break", true);
                boolean currentPlace = plugin.getConfig().getBoolean("fishing-scares.sources.blocks.on-place", true);

                // If both block keys are on, both turn off; if either is off, both turn on.
                // Example: break true and place false become true and true, which the menu then
                // shows as enabled.
                boolean nextVal = !(currentBreak && currentPlace);

                plugin.getConfig().set("fishing-scares.sources.blocks.on-break", nextVal);
                plugin.getConfig().set("fishing-scares.sources.blocks.on-place", nextVal);

                // Both block keys are written before a single save.
                plugin.saveConfig();
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                openSettingsMenu(player);
            }
        }
    }

    //Помощник для начала текстового ввода
    private void startInput(Player player, String fishId, InputMode mode, String prompt) {
        // The menu is closed so the player can type. The maps are filled afterwards, and a second
        // prompt for the same player replaces the first.
        player.closeInventory();
        // Only the id is stored, not the entry object; onPlayerChat looks the entry up again when
        // the reply is applied.
        pendingInput.put(player.getUniqueId(), fishId);
        pendingInputMode.put(player.getUniqueId(), mode);
        player.sendMessage(prompt);
    }

    //Помощник для обновления интерфейса после изменения
    private void refreshEdit(Player player, String fishId) {
        // Re-fetches by id because the update stored a new object; if the entry is gone the menu
        // stays closed, since it was not reopened.
        DeepwaterFish updated = plugin.getLootManager().getFish(fishId);
        if (updated != null) openEditMenu(player, updated);
    }

    /**
     * This and the other update helpers rebuild the whole entry with the same 20 arguments and
     * change only their own fields. A field added to DeepwaterFish must be passed through here, in
     * the other helpers and in the biome, type and vanilla branches, or updates would drop it.
     */
    private void updateFishChance(DeepwaterFish fish, double newChance) {
        DeepwaterFish updated = new DeepwaterFish(fish.getId(), fish.getDisplayName(), newChance, fish.getEntityType(), fish.getMaterial(), fish.getCustomModelData(), fish.getMinWeight(), fish.getMaxWeight(), fish.getDifficulty(), fish.getErraticness(), fish.getLootType(), fish.getBiomes(), fish.getSymbol(), fish.getSourceItem(), fish.getLimitPerPlayer(), fish.getLimitGlobal(), fish.isVanilla(), fish.isBlastFishing(), fish.getMinXp(), fish.getMaxXp());
        plugin.getLootManager().updateFish(updated);
    }

    /**
     * Both limits are passed so each caller keeps the one it does not change.
     */
    private void updateFishLimits(DeepwaterFish fish, int limitPerPlayer, int limitGlobal) {
        DeepwaterFish updated = new DeepwaterFish(fish.getId(), fish.getDisplayName(), fish.getChance(), fish.getEntityType(), fish.getMaterial(), fish.getCustomModelData(), fish.getMinWeight(), fish.getMaxWeight(), fish.getDifficulty(), fish.getErraticness(), fish.getLootType(), fish.getBiomes(), fish.getSymbol(), fish.getSourceItem(), limitPerPlayer, limitGlobal, fish.isVanilla(), fish.isBlastFishing(), fish.getMinXp(), fish.getMaxXp());
        plugin.getLootManager().updateFish(updated);
    }

    /**
     * Both XP bounds are passed so each caller keeps the other bound.
     */
    private void updateFishXp(DeepwaterFish fish, int minXp, int maxXp) {
        DeepwaterFish updated = new DeepwaterFish(fish.getId(), fish.getDisplayName(), fish.getChance(), fish.getEntityType(), fish.getMaterial(), fish.getCustomModelData(), fish.getMinWeight(), fish.getMaxWeight(), fish.getDifficulty(), fish.getErraticness(), fish.getLootType(), fish.getBiomes(), fish.getSymbol(), fish.getSourceItem(), fish.getLimitPerPlayer(), fish.getLimitGlobal(), fish.isVanilla(), fish.isBlastFishing(), minXp, maxXp);
        plugin.getLootManager().updateFish(updated);
    }

    /**
     * Устанавливает режим ловли взрывом (TNT) для рыбы
     */
    private void updateFishBlastFishing(DeepwaterFish fish, boolean enabled) {
        // Every field except blast fishing is copied from the current entry.
        DeepwaterFish updated = new DeepwaterFish(fish.getId(), fish.getDisplayName(), fish.getChance(), fish.getEntityType(), fish.getMaterial(), fish.getCustomModelData(), fish.getMinWeight(), fish.getMaxWeight(), fish.getDifficulty(), fish.getErraticness(), fish.getLootType(), fish.getBiomes(), fish.getSymbol(), fish.getSourceItem(), fish.getLimitPerPlayer(), fish.getLimitGlobal(), fish.isVanilla(), enabled, fish.getMinXp(), fish.getMaxXp());
        plugin.getLootManager().updateFish(updated);
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Players with no pending input chat as normal.
        if (!pendingInput.containsKey(player.getUniqueId())) return;

        // Cancelling keeps the reply, a number or cancel word, from being broadcast as chat.
        event.setCancelled(true);
        String input = event.getMessage().trim();
        // Both entries are removed before the reply is checked, so each prompt accepts one reply;
        // the catch below puts them back on a bad number.
        String fishId = pendingInput.remove(player.getUniqueId());
        InputMode mode = pendingInputMode.remove(player.getUniqueId());

        // Either configured cancel word aborts the input, compared ignoring case after trimming.
        String cancelEn = getMsg("chat-input.cancel-word", "cancel");
        String cancelRu = getMsg("chat-input.cancel-word-ru", "\u043e\u0442\u043c\u0435\u043d\u0430");

        if (input.equalsIgnoreCase(cancelEn) || input.equalsIgnoreCase(cancelRu)) {
            player.sendMessage(getMsg("chat-input.cancelled", "\u00a7cInput cancelled."));
            // The chat event runs off the main thread, so reopening the editor is scheduled as a
            // task on the main thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                DeepwaterFish fish = plugin.getLootManager().getFish(fishId);
                if (fish != null) openEditMenu(player, fish);
            });
            return;
        }

        // Parsing and the update also run in a main-thread task, using the input, id and mode
        // captured here.
        Bukkit.getScheduler().runTask(plugin, () -> {
            DeepwaterFish fish = plugin.getLootManager().getFish(fishId);
            // If the entry was removed meanwhile the reply is dropped without a message, and the
            // pending input is already cleared.
            if (fish == null) return;
            try {
                if (mode == InputMode.CHANCE) {
                    // A comma is accepted as decimal separator: "5,5" gives 5.5. The value is kept
                    // within 0 to 100, then rounded to four places, so "150" gives 100 and
                    // "12.345678" gives 12.3457.
                    double chance = Double.parseDouble(input.replace(",", "."));
                    chance = Math.max(0, Math.min(100, chance));
                    chance = Math.round(chance * 10000.0) / 10000.0;
                    updateFishChance(fish, chance);
                    player.sendMessage(getMsg("chat-input.chance-changed", "\u00a7aChance changed to %val%%").replace("%val%", String.valueOf(chance)));
                } else if (mode == InputMode.LIMIT_PLAYER) {
                    // Integer.parseInt rejects decimals such as "5.0", which go to the retry
                    // below; negative numbers become 0, which means unlimited for limits.
                    int limit = Integer.parseInt(input);
                    limit = Math.max(0, limit);
                    updateFishLimits(fish, limit, fish.getLimitGlobal());
                    // A limit of 0 is reported with the unlimited text.
                    player.sendMessage(getMsg("chat-input.limit-player-changed", "\u00a7aPlayer limit changed to %val%").replace("%val%", limit == 0 ? getMsg("chat-input.limit-unlimited", "\u221e") : String.valueOf(limit)));
                } else if (mode == InputMode.LIMIT_GLOBAL) {
                    int limit = Integer.parseInt(input);
                    limit = Math.max(0, limit);
                    updateFishLimits(fish, fish.getLimitPerPlayer(), limit);
                    player.sendMessage(getMsg("chat-input.limit-global-changed", "\u00a7aGlobal limit changed to %val%").replace("%val%", limit == 0 ? getMsg("chat-input.limit-unlimited", "\u221e") : String.valueOf(limit)));
                } else if (mode == InputMode.MIN_XP) {
                    int val = Integer.parseInt(input);
                    // XP values below 0 are raised to 0, with no upper bound.
                    val = Math.max(0, val);
                    updateFishXp(fish, val, fish.getMaxXp());
                    player.sendMessage(getMsg("chat-input.min-xp-changed", "\u00a7aMin XP changed to %val%").replace("%val%", String.valueOf(val)));
                } else if (mode == InputMode.MAX_XP) {
                    int val = Integer.parseInt(input);
                    val = Math.max(0, val);
                    updateFishXp(fish, fish.getMinXp(), val);
                    player.sendMessage(getMsg("chat-input.max-xp-changed", "\u00a7aMax XP changed to %val%").replace("%val%", String.valueOf(val)));
                }
                // The entry is read again to show the new value; if that lookup fails the old
                // object is shown.
                DeepwaterFish updated = plugin.getLootManager().getFish(fishId);
                openEditMenu(player, updated != null ? updated : fish);
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
            } catch (NumberFormatException e) {
                player.sendMessage(getMsg("chat-input.invalid-format", "\u00a7cInvalid format! Enter a number or 'cancel'."));
                pendingInput.put(player.getUniqueId(), fishId);
                pendingInputMode.put(player.getUniqueId(), mode);
            }
        });
    }
}
