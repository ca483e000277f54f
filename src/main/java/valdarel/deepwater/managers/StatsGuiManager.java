/*
 * Shows a paged chest menu of player fishing statistics and handles clicks in it. openStatsMenu
 * sorts the list from the stats manager by the viewer's chosen mode, fills up to 45 player heads
 * with totals and per-fish counts, and builds a bottom row of buttons. Each viewer's page and sort
 * mode are kept in maps keyed by UUID, so they persist across reopening. The click handler
 * recognises the menu by its title, updates that state and opens the menu again.
 */
package valdarel.deepwater.managers;

import valdarel.deepwater.Deepwater;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StatsGuiManager implements Listener {

    private final Deepwater plugin;
    /**
     * Last page shown to each player; openStatsMenu clamps it to the real page count and stores it
     * back.
     */
    private final Map<UUID, Integer> pages = new HashMap<>();
    private final Map<UUID, SortMode> sorts = new HashMap<>();

    public enum SortMode {
        BEST_FIRST("§eSort: Best -> Worst"),
        WORST_FIRST("§eSort: Worst -> Best"),
        A_Z("§eSort: A -> Z"),
        Z_A("§eSort: Z -> A");

        private final String title;

        SortMode(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Cycles in declaration order; Z_A wraps to BEST_FIRST because (3 + 1) % 4 is 0.
         */
        public SortMode next() {
            int next = (this.ordinal() + 1) % SortMode.values().length;
            return SortMode.values()[next];
        }
    }

    public StatsGuiManager(Deepwater plugin) {
        this.plugin = plugin;
        // Registers itself so onInventoryClick receives clicks in the menus it opens.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void openStatsMenu(Player player) {
        int page = pages.getOrDefault(player.getUniqueId(), 0);
        SortMode sortMode = sorts.getOrDefault(player.getUniqueId(), SortMode.BEST_FIRST);

        String title = getMsg(
                "stats-menu.title",
                "§8Player Statistics"
        );

        Inventory inv = Bukkit.createInventory(
                null,
                54,
                title
        );

        List<StatsManager.PlayerStat> players = plugin.getStatsManager().getTopPlayersByTotal();

        // Apply sorting
        switch (sortMode) {
            case BEST_FIRST:
                // Sorting covers the whole list before paging, so each page is a slice of one
                // order; best first means highest total score first.
                players.sort(Comparator.comparingInt(StatsManager.PlayerStat::getScore).reversed());
                break;
            case WORST_FIRST:
                players.sort(Comparator.comparingInt(StatsManager.PlayerStat::getScore));
                break;
            case A_Z:
                players.sort(Comparator.comparing(StatsManager.PlayerStat::getName));
                break;
            case Z_A:
                players.sort(Comparator.comparing(StatsManager.PlayerStat::getName).reversed());
                break;
        }

        // 45 heads fit above the button row: 100 players give ceil(100 / 45) = 3 pages, and a
        // stored page of 5 is clamped to 2. With no players maxPages is 0, no heads are drawn and
        // no next arrow appears.
        int maxPages = (int) Math.ceil((double) players.size() / 45);
        if (page >= maxPages && maxPages > 0) {
            page = maxPages - 1;
        }
        pages.put(player.getUniqueId(), page);

        int start = page * 45;
        int end = Math.min(start + 45, players.size());

        for (int i = start; i < end; i++) {
            StatsManager.PlayerStat stat = players.get(i);

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                // The owning player sets the skin shown on the head.
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(stat.getUuid()));
                meta.setDisplayName("§b" + stat.getName());

                List<String> lore = new ArrayList<>();
                lore.add(
                        getMsg(
                                "stats-menu.lore-total",
                                "§7Total Catches: §e%score%"
                        ).replace("%score%", String.valueOf(stat.getScore()))
                );

                Map<String, Integer> breakdown = plugin.getStatsManager().getPlayerBreakdown(stat.getUuid());
                if (!breakdown.isEmpty()) {
                    for (Map.Entry<String, Integer> entry : breakdown.entrySet()) {
                        // Only fish with a positive count are listed; the name comes from the
                        // fish.<id> message, falling back to the raw id.
                        if (entry.getValue() > 0) {
                            String fName = getMsg("fish." + entry.getKey(), entry.getKey());
                            String itemFormat = getMsg(
                                    "stats-menu.lore-item",
                                    "§8- §f%fish%: §a%amount%"
                            );
                            lore.add(
                                    itemFormat
                                            .replace("%fish%", fName)
                                            .replace("%amount%", String.valueOf(entry.getValue()))
                            );
                        }
                    }
                }

                meta.setLore(lore);
                head.setItemMeta(meta);
            }
            // The slot is the index within the page, 0 to 44.
            inv.setItem(i - start, head);
        }

        // Navigation bar
        for (int i = 45; i < 54; i++) {
            // Panes fill the whole bottom row first; the buttons set below overwrite their slots.
            inv.setItem(i, createItem(Material.BLACK_STAINED_GLASS_PANE, "§8"));
        }

        if (page > 0) {
            inv.setItem(45, createItem(Material.ARROW, getMsg("stats-menu.prev-page", "§aPrevious Page")));
        }
        // A next arrow appears only when a later page exists; the click handler checks for the
        // arrows before turning a page.
        if (page < maxPages - 1) {
            inv.setItem(53, createItem(Material.ARROW, getMsg("stats-menu.next-page", "§aNext Page")));
        }

        inv.setItem(49, createItem(Material.BARRIER, getMsg("stats-menu.close", "§cClose")));

        String sortMsg = getMsg("stats-menu.sort", "§eSort Mode: %mode%");
        // A sort-mode message per enum name can replace the built-in title.
        String modeTitle = getMsg("stats-menu.sort-mode." + sortMode.name(), sortMode.getTitle());
        inv.setItem(48, createItem(Material.HOPPER, sortMsg.replace("%mode%", modeTitle)));

        player.openInventory(inv);
    }

    private String getMsg(String key, String def) {
        String res = plugin.getConfigManager().getMessage(key);
        // Falls back to the given default when no message is configured for the key.
        return res != null ? res : def;
    }

    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        String title = e.getView().getTitle();

        if (title.equals(getMsg("stats-menu.title", "§8Player Statistics"))) {
            // Every click in this view is cancelled, including clicks in the player's own
            // inventory below the menu.
            e.setCancelled(true);

            int slot = e.getRawSlot();
            // Raw slots 45 to 53 are the menu's bottom row; raw slots from 54 up belong to the
            // player's inventory and are ignored.
            if (slot >= 45 && slot <= 53) {
                int page = pages.getOrDefault(player.getUniqueId(), 0);

                // Requiring the arrow means a click on the plain pane shown here on the first page
                // cannot move the page below 0.
                if (slot == 45 && e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.ARROW) {
                    pages.put(player.getUniqueId(), page - 1);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                    openStatsMenu(player);
                } else if (slot == 53 && e.getCurrentItem() != null && e.getCurrentItem().getType() == Material.ARROW) {
                    // Likewise, the arrow in slot 53 exists only when a later page does.
                    pages.put(player.getUniqueId(), page + 1);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                    openStatsMenu(player);
                } else if (slot == 49) {
                    player.closeInventory();
                } else if (slot == 48) {
                    // Changing the sort keeps the current page number; openStatsMenu clamps it if
                    // needed.
                    SortMode current = sorts.getOrDefault(player.getUniqueId(), SortMode.BEST_FIRST);
                    sorts.put(player.getUniqueId(), current.next());
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                    openStatsMenu(player);
                }
            }
        }
    }
}
