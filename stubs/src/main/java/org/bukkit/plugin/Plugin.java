// Stand-in for Bukkit's Plugin: the type under which a plug-in hands itself to the server.
package org.bukkit.plugin;

public interface Plugin {
}
