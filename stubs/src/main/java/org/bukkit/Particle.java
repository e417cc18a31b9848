// Stand-in for Bukkit's Particle: the real particle names that PrivaRa and its config.yml use.
package org.bukkit;

public enum Particle {
    FIREWORK, FLAME
}
