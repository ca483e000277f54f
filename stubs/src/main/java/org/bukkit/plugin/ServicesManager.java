// Stand-in for the Paper API (Deepwater's calls only): services that plug-ins offer one another.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    public <T> void register(Class<T> service, T provider) {
        providers.put(service, provider);
    }

    /** The provider of the service, or null when none is registered. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
