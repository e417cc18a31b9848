// Stand-in for Bukkit's InventoryView: an open menu, as its viewer sees it.
package org.bukkit.inventory;

public interface InventoryView {
    String getTitle();
}
