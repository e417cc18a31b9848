// Stand-in for Bukkit's Inventory: numbered slots holding items.
package org.bukkit.inventory;

public interface Inventory {
    void setItem(int index, ItemStack item);
}
