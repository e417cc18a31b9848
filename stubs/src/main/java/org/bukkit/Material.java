// Stand-in for Bukkit's Material: the real item names that PrivaRa and its config.yml use.
package org.bukkit;

public enum Material {
    DANDELION, DIAMOND, EMERALD_BLOCK, GOLD_INGOT, GRAY_STAINED_GLASS_PANE, IRON_INGOT, REDSTONE_BLOCK, STONE, SUNFLOWER
}
