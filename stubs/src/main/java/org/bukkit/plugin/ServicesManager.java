// Stand-in for Bukkit's ServicesManager: where Vault registers the Economy.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
