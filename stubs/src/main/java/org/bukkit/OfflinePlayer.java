// Stand-in for Bukkit's OfflinePlayer: the members that PrivaRa and the economy call.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
