// Stand-in for Bukkit's Sound: the real sound name that PrivaRa and its config.yml use.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP
}
