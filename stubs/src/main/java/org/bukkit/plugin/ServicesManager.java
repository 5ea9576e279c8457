// Stand-in for Bukkit's ServicesManager, made for this project; not the real API.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

/** One provider per service: the one of highest priority (the later on a tie). */
public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        RegisteredServiceProvider<?> old = providers.get(service);
        if (old == null || old.getPriority().compareTo(priority) <= 0) providers.put(service, new RegisteredServiceProvider<>(provider, plugin, priority));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) { return (RegisteredServiceProvider<T>) providers.get(service); }

    public void unregisterAll(Plugin plugin) { providers.values().removeIf(r -> r.getPlugin() == plugin); }
}
