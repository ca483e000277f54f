/*
 * Looks up the Simple Voice Chat service through Bukkit's services manager and registers a
 * VoiceChatIntegration with it. If no service is found, it does nothing and logs nothing.
 */
package valdarel.deepwater.integrations;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class VoiceChatActivator {
    public static void register(Plugin plugin) {
        BukkitVoicechatService service = Bukkit.getServicesManager().load(BukkitVoicechatService.class);
        if (service != null) {
            service.registerPlugin(new VoiceChatIntegration());
            plugin.getLogger().info("Simple Voice Chat integration registered successfully!");
        }
    }
}
