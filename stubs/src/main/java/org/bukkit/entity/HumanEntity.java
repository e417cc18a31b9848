// Stand-in for Bukkit's HumanEntity, carrying the Entity and CommandSender members that PrivaRa calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends CommandSender {
    Location getLocation();

    World getWorld();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
