// Stand-in for the Paper API (Deepwater's calls only): a player on the stand-in server. What it is
// sent (chat, action bar, titles, sounds) is kept for tests, and tests play its part through
// castHook, reelIn, click and chat, which call the events the server would.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender, OfflinePlayer, Audience {
    private final String name;
    private final boolean playedBefore;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> actionBars = new CopyOnWriteArrayList<>();
    private final List<Title> titles = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private boolean op;
    private boolean sprinting;
    private FishHook fishHook;
    private InventoryView openView;

    public Player(String name, UUID uuid, Location location, boolean playedBefore) {
        super(EntityType.PLAYER, location, uuid);
        this.name = name;
        this.playedBefore = playedBefore;
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }
    public PlayerInventory getInventory() { return inventory; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public FishHook getFishHook() { return fishHook; }
    void setFishHook(FishHook hook) { this.fishHook = hook; }
    public InventoryView getOpenInventory() { return openView; }

    /** Grants or denies one permission, over its plugin.yml default. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : Bukkit.getServer().permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public void sendActionBar(Component message) {
        actionBars.add(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public void showTitle(Title title) {
        titles.add(title);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public List<String> getMessages() { return messages; }
    /** Action bar texts in legacy § form. */
    public List<String> getActionBars() { return actionBars; }
    public List<Title> getTitles() { return titles; }
    public List<Sound> getSounds() { return sounds; }

    /** Opens the inventory unless a listener cancels InventoryOpenEvent. */
    public InventoryView openInventory(Inventory top) {
        InventoryView view = new InventoryView(this, top);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        return view;
    }

    public void closeInventory() {
        openView = null;
    }

    /** A click on a raw slot of the open view: the top inventory first, then the player's own. */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        InventoryClickEvent event = new InventoryClickEvent(openView, rawSlot, click);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /** Says something: AsyncPlayerChatEvent, then AsyncChatEvent; uncancelled, every player hears it. */
    public void chat(String message) {
        AsyncPlayerChatEvent legacy = new AsyncPlayerChatEvent(this, message);
        Bukkit.getPluginManager().callEvent(legacy);
        AsyncChatEvent chat = new AsyncChatEvent(this, Component.text(legacy.getMessage()));
        chat.setCancelled(legacy.isCancelled());
        Bukkit.getPluginManager().callEvent(chat);
        if (chat.isCancelled()) return;
        for (Player player : Bukkit.getOnlinePlayers()) player.sendMessage("<" + name + "> " + legacy.getMessage());
    }

    public boolean performCommand(String commandLine) {
        return Bukkit.getServer().dispatchCommand(this, commandLine);
    }

    /** Casts the rod so that the hook lands at the location: PlayerFishEvent FISHING. */
    public FishHook castHook(Location at) {
        FishHook hook = (FishHook) at.getWorld().spawnEntity(at, EntityType.FISHING_BOBBER);
        hook.setShooter(this);
        fishHook = hook;
        PlayerFishEvent event = new PlayerFishEvent(this, null, hook, PlayerFishEvent.State.FISHING);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) hook.remove();
        return hook;
    }

    /**
     * Reels the hook in. With a bite it is CAUGHT_FISH, with a cod as the caught item, which lands
     * only if no listener cancels; otherwise IN_GROUND on a solid block or REEL_IN. An uncancelled
     * event ends the cast.
     */
    public PlayerFishEvent reelIn() {
        FishHook hook = fishHook;
        if (hook == null) return null;
        PlayerFishEvent event;
        if (hook.takeBite()) {
            Item caught = new Item(EntityType.ITEM, hook.getLocation());
            caught.setItemStack(new ItemStack(Material.COD));
            event = new PlayerFishEvent(this, caught, hook, PlayerFishEvent.State.CAUGHT_FISH);
            Bukkit.getPluginManager().callEvent(event);
            if (!event.isCancelled()) getWorld().addEntity(caught);
        } else {
            boolean inGround = hook.getLocation().getBlock().getType().isSolid();
            event = new PlayerFishEvent(this, null, hook, inGround ? PlayerFishEvent.State.IN_GROUND : PlayerFishEvent.State.REEL_IN);
            Bukkit.getPluginManager().callEvent(event);
        }
        if (!event.isCancelled()) hook.remove();
        return event;
    }
}
