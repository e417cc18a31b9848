// Stand-in for Bukkit's InventoryHolder: the owner of an inventory (PrivaRa's menus have none).
package org.bukkit.inventory;

public interface InventoryHolder {
}
