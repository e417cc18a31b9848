// Stand-in for Bukkit's World: only the particle call that PrivaRa makes.
package org.bukkit;

public interface World {
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra);
}
