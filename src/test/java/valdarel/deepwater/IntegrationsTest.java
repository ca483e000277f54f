/*
 * Checks the plugin's links to the outside: PlaceholderAPI placeholders built from stats,
 * voice-chat packets that scare nearby hooks, tab completion, persistence across a restart and the
 * events offered to add-ons. Voice tests join a player, cast with castNear and feed Opus frames
 * through speak; the hook's wait time shows whether a scare landed. The encoder and the frames
 * counter persist between speak calls within a test, so the waveform continues across calls.
 * Instant catches go through catchFish, which turns the minigame off first.
 */
package valdarel.deepwater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import valdarel.deepwater.events.DeepwaterFishCatchEvent;
import valdarel.deepwater.events.DeepwaterFishingResultEvent;
import valdarel.deepwater.managers.LimitManager;
import valdarel.deepwater.managers.LootManager;
import valdarel.deepwater.managers.StatsManager;
import valdarel.deepwater.objects.DeepwaterFish;
import valdarel.deepwater.objects.FishType;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import me.clip.placeholderapi.PlaceholderAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class IntegrationsTest extends StandInTest {
    /**
     * Config path that switches voice chat on or off as a source of scares.
     */
    private static final String VOICE = "fishing-scares.sources.voice-chat.enabled";
    /**
     * Made on the first speak and then reused, so the Opus encoder state carries across calls in
     * the same test.
     */
    private OpusEncoder encoder;
    /**
     * Counts every frame sent so far, so the square wave's phase continues from one speak call to
     * the next.
     */
    private int frames;

    @Test
    void placeholdersAnswerFromStats() {
        Player ann = server.join("Ann");
        StatsManager stats = plugin.getStatsManager();
        UUID bob = UUID.randomUUID();
        for (String fish : List.of("cod", "tropical_fish", "tropical_fish")) stats.addCatch(ann.getUniqueId(), "Ann", fish);
        for (String fish : List.of("cod", "cod")) stats.addCatch(bob, "Bob", fish);

        // Unknown fish ids give 0, ranks past the known players show the configured empty name
        // with score 0, and unknown placeholders stay as written.
        assertEquals("3 2 0 | Bob 2 Ann 1 | Ann 3 Bob 2 | Ann 2 Нет 0 | %deepwater_nothing% %other_total%",
                PlaceholderAPI.setPlaceholders(ann, "%deepwater_stats_total% %deepwater_stats_tropical_fish% %deepwater_stats_stick%"
                        + " | %deepwater_top_name_cod_1% %deepwater_top_score_cod_1% %deepwater_top_name_cod_2% %deepwater_top_score_cod_2%"
                        + " | %deepwater_top_name_total_1% %deepwater_top_score_total_1% %deepwater_top_name_total_2% %deepwater_top_score_total_2%"
                        + " | %deepwater_top_name_tropical_fish_1% %deepwater_top_score_tropical_fish_1% %deepwater_top_name_tropical_fish_2% %deepwater_top_score_tropical_fish_2%"
                        + " | %deepwater_nothing% %other_total%"));
    }

    @Test
    void enablesWithoutPlaceholderApiOrVoiceChat() throws Exception {
        server.stop();
        server = new Server(folder.toFile(), false);
        // The plugin is loaded again on a fresh server; the placeholder then comes back unchanged,
        // so no expansion was registered.
        plugin = (Deepwater) server.loadPlugin(getClass().getClassLoader());
        assertTrue(plugin.isEnabled());
        Player player = server.join("Ann");
        plugin.getStatsManager().addCatch(player.getUniqueId(), "Ann", "cod");
        assertEquals("%deepwater_stats_total%", PlaceholderAPI.setPlaceholders(player, "%deepwater_stats_total%"));
    }

    @Test
    void loudVoiceNearAHookScaresItOnTheMainThread() throws Exception {
        Player talker = server.join("Talker");
        FishHook hook = castNear(talker);
        BukkitVoicechatService voice = server.getServicesManager().load(BukkitVoicechatService.class);

        speak(voice, talker, 200, 10); // quiet: the 10th packet is decoded, its peak is far below 20
        server.tick();
        // One tick only counts the wait down from 1000 to 999, so there was no scare.
        assertEquals(999, hook.getWaitTime());
        speak(voice, talker, 30000, 9); // loud, but none of them a 10th
        server.tick();
        // Packets 11 to 19 are loud, but none is a 10th, so the wait just counts down to 998.
        assertEquals(998, hook.getWaitTime());
        MicrophonePacketEvent twentieth = speak(voice, talker, 30000, 1);
        // The loud 20th packet changes nothing at once; the scare is applied on the next server
        // tick.
        assertEquals(998, hook.getWaitTime());
        server.tick();
        // The scare resets the wait to 300.
        assertEquals(300, hook.getWaitTime());

        List<OpusDecoder> decoders = twentieth.getVoicechat().getDecoders();
        // One decoder is kept per speaking player, and it is closed when that player disconnects.
        assertEquals(1, decoders.size());
        assertFalse(decoders.get(0).isClosed());
        voice.disconnect(talker.getUniqueId());
        assertTrue(decoders.get(0).isClosed());
    }

    @Test
    void voiceIsIgnoredWhenSwitchedOffOrNoHookIsNear() throws Exception {
        Player talker = server.join("Talker");
        FishHook hook = castNear(talker);
        BukkitVoicechatService voice = server.getServicesManager().load(BukkitVoicechatService.class);

        plugin.getConfig().set(VOICE, false);
        speak(voice, talker, 30000, 10);
        plugin.getConfig().set(VOICE, true);
        // At (20.5, 64, 20.5) the talker is about 22 blocks from the hook, out of range.
        talker.teleport(new Location(world, 20.5, 64, 20.5));
        speak(voice, talker, 30000, 10);
        server.tick();
        // Twenty loud packets were sent, yet one tick leaves 999, so neither case scared the hook.
        assertEquals(999, hook.getWaitTime());
    }

    @Test
    void tabCompletion() {
        Player guest = server.join("Guest");
        server.join("Angler");
        // Without deepwater.admin only the three public subcommands are offered.
        assertEquals(List.of("stats", "info", "near"), server.tabComplete(guest, "deepwater "));
        assertEquals(List.of(), server.tabComplete(guest, "deepwater re"));
        guest.setPermission("deepwater.admin", true);
        // Prefix matching ignores case: "RE" matches reload and reset.
        assertEquals(List.of("reload", "reset"), server.tabComplete(guest, "deepwater RE"));
        // The info completion offers "hotspots" followed by the online players.
        assertEquals(List.of("hotspots", "Guest", "Angler"), server.tabComplete(guest, "deepwater info "));
        assertEquals(List.of("Angler"), server.tabComplete(guest, "deepwater info an"));
        assertEquals(List.of("global", "all", "Guest", "Angler"), server.tabComplete(guest, "deepwater reset "));
        // The fish ids starting with "s" from the bundled loot table.
        assertEquals(List.of("salmon", "stick"), server.tabComplete(guest, "deepwater reset Angler s"));
        assertEquals("all", server.tabComplete(guest, "deepwater reset all ").get(0));
        // "all" followed by the 12 fish ids of the bundled loot table gives 13 entries.
        assertEquals(13, server.tabComplete(guest, "deepwater reset all ").size());
        assertEquals(List.of(), server.tabComplete(guest, "deepwater gen A"));
    }

    @Test
    void dataComesBackAfterRestart() throws Exception {
        ItemStack relic = new ItemStack(Material.DIAMOND);
        ItemMeta meta = relic.getItemMeta();
        meta.setDisplayName("§bRelic");
        relic.setItemMeta(meta);
        relic.addUnsafeEnchantment(Enchantment.LUCK_OF_THE_SEA, 3);
        LootManager loot = plugin.getLootManager();
        // The loot table is emptied, so relic is the only entry and every catch below is a relic.
        loot.getFishList().forEach(fish -> loot.removeFish(fish.getId()));
        loot.updateFish(new DeepwaterFish("relic", "Relic", 5.0, null, Material.DIAMOND, 0, 0, 0, 1, 0.1, FishType.TREASURE, List.of(), null, relic));

        Player angler = server.join("Angler");
        UUID other = server.join("Other").getUniqueId();
        catchFish(angler);
        catchFish(server.getPlayer(other));
        angler.setOp(true);
        angler.performCommand("deepwater gen");
        List<String> hotspots = console("deepwater hotspots");
        assertEquals(2, hotspots.size());

        restart();
        assertEquals(hotspots, console("deepwater hotspots"));
        List<DeepwaterFish> entries = plugin.getLootManager().getFishList();
        assertEquals(1, entries.size());
        // isSimilar compares the name and the enchantment but not the amount, so the item survived
        // the save and the load.
        assertTrue(relic.isSimilar(entries.get(0).getItemStack()));
        assertEquals(List.of("§b§lStats for Angler:", "§7Total Catches: §e1", "§8- §frelic: §a1"), console("deepwater info Angler"));

        LimitManager limits = plugin.getLimitManager();
        Supplier<List<Integer>> counts = () -> List.of(limits.getPlayerCount(angler.getUniqueId(), "relic"),
                limits.getPlayerCount(other, "relic"), limits.getGlobalCount("relic"));
        // Each player caught one relic, so the global count is 2.
        assertEquals(List.of(1, 1, 2), counts.get());
        console("deepwater reset Angler relic");
        // A reset for a named player touches only that player's count.
        assertEquals(List.of(0, 1, 2), counts.get());
        console("deepwater reset global all");
        // "global all" clears only the global counts.
        assertEquals(List.of(0, 1, 0), counts.get());
        console("deepwater reset all relic");
        // "all relic" clears every player's count and the global count for that id.
        assertEquals(List.of(0, 0, 0), counts.get());
    }

    @Test
    void addOnsGetCatchAndResultEvents() throws Exception {
        List<Object> heard = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onCatch(DeepwaterFishCatchEvent event) { heard.add(event); }

            @EventHandler
            public void onResult(DeepwaterFishingResultEvent event) { heard.add(event); }
        }, server.getPluginManager().getPlugin("PlaceholderAPI"));
        Player angler = server.join("Angler");
        catchFish(angler);

        // Exactly two events fired, the catch event before the result event.
        assertEquals(2, heard.size());
        DeepwaterFishCatchEvent caught = (DeepwaterFishCatchEvent) heard.get(0);
        DeepwaterFishingResultEvent result = (DeepwaterFishingResultEvent) heard.get(1);
        assertSame(angler, caught.getPlayer());
        assertSame(angler, result.getPlayer());
        // The event carries the loot manager's own entry, not a copy.
        assertSame(plugin.getLootManager().getFish(caught.getFish().getId()), caught.getFish());
        assertSame(caught.getFish(), result.getFish());
        assertTrue(result.isCaught());
        assertTrue(world.getEntities().contains(caught.getCaughtEntity()));
    }

    /** A hook in a pond some 6 blocks from the player, waiting 1000 ticks. */
    private FishHook castNear(Player player) {
        pond(2, 63, 2, 6, 2);
        FishHook hook = player.castHook(new Location(world, 4.5, 63.5, 4.5));
        // A wait of 1000 ticks keeps the hook from biting, so a countdown or a reset shows up
        // directly in getWaitTime.
        hook.setWaitTime(1000);
        return hook;
    }

    /** An instant catch: a bite on a hook in a pond, then a reel-in. */
    private void catchFish(Player player) {
        plugin.getConfig().set("fishing.minigame-enabled", false);
        // A wait of 1 makes the hook bite on the next tick.
        castNear(player).setWaitTime(1);
        server.tick();
        player.reelIn();
    }

    /** Sends count frames of a 440 Hz square wave of the amplitude, encoded with Opus; returns the last event. */
    private MicrophonePacketEvent speak(BukkitVoicechatService voice, Player player, int amplitude, int count) throws Exception {
        // 48 kHz mono, tuned for voice.
        if (encoder == null) encoder = new OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        MicrophonePacketEvent event = null;
        for (int i = 0; i < count; i++, frames++) {
            // 960 samples are 20 ms at 48 kHz.
            short[] pcm = new short[960];
            // The sign flips every 55 samples, a period of 110 samples, which is about 436 Hz at
            // 48 kHz. frames * 960 keeps the sample index running across frames.
            for (int s = 0; s < pcm.length; s++) pcm[s] = (short) (((frames * 960 + s) / 55 % 2 == 0) ? amplitude : -amplitude);
            // 1275 bytes is the largest Opus packet; the packet is cut down to the length the
            // encoder returns.
            byte[] out = new byte[1275];
            event = voice.microphonePacket(player.getUniqueId(), Arrays.copyOf(out, encoder.encode(pcm, 0, 960, out, 0, out.length)));
        }
        return event;
    }
}
