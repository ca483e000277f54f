// Stand-in for the Paper API (Deepwater's calls only): the plug-ins and their listeners. callEvent
// runs every @EventHandler whose parameter takes the event, from LOWEST priority to MONITOR; a
// handler that throws is logged, and the others still run.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void add(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Paper throws when the plug-in is not enabled and also finds non-public handler methods; this
     * stub registers for any plug-in and sees public methods only.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        List<Handler> all = new ArrayList<>(handlers);
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                all.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
        all.sort(Comparator.comparing(Handler::priority));
        handlers.clear();
        handlers.addAll(all);
    }

    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                // ignoreCancelled is never read, so unlike Paper a handler still gets a cancelled
                // event.
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls onDisable, then drops the plug-in's listeners and tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        handlers.removeIf(handler -> handler.plugin == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }
}
