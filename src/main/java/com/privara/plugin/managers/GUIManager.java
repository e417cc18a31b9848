/*
 * Builds the three chest menus of the coin-flip flow from the plugin config: a list of joinable
 * games with a create button, a game-mode choice and a heads-or-tails choice. Each menu is a new
 * inventory opened straight on the player, and filler items take every slot that no button or game
 * uses. Every item follows one pattern: its material name, display name and lore lines come from
 * config and have their & color codes translated. Unknown material names fall back to STONE.
 */
package com.privara.plugin.managers;

import com.privara.plugin.PrivaRa;
import com.privara.plugin.models.Game;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIManager {

    private final PrivaRa plugin;
    private final DecimalFormat moneyFormat;

    public GUIManager(PrivaRa plugin) {
        this.plugin = plugin;
        this.moneyFormat = new DecimalFormat("#,##0.00");
    }

    public void openMainGUI(Player player) {
        // Slot 53 is always written, so this needs 6 rows (54 slots, 0 to 53) and fewer are raised
        // to 6. The size rows × 9 also keeps it a multiple of 9.
        int rows = Math.max(plugin.getConfig().getInt("gui.rows", 6), 6);
        String title = colorize(plugin.getConfig().getString("gui.title", "&6&lCoinFlip Games"));

        // A null holder makes this a plain inventory that isn't tied to a block or entity.
        Inventory gui = Bukkit.createInventory(null, rows * 9, title);

        // Only waiting player-vs-player games come back, in the manager's map iteration order.
        List<Game> waitingGames = plugin.getGameManager().getWaitingGames();
        // The balance is read once and compared with every bet to choose each game item's
        // affordable or unaffordable look.
        double playerBalance = plugin.getEconomy().getBalance(player);

        int slot = 0;
        for (Game game : waitingGames) {
            // Slots 0 to 52 hold games, so at most 53 are shown and slot 53 stays free for the
            // create button. Games beyond that are not listed.
            if (slot >= 53) break;

            // The viewer's own games are skipped without using a slot, so the listed games stay
            // contiguous from slot 0.
            if (game.getCreatorId().equals(player.getUniqueId())) continue;

            boolean canAfford = playerBalance >= game.getBetAmount();
            gui.setItem(slot, createGameItem(game, canAfford));
            slot++;
        }

        // Filler runs from the first unused slot up to 52; with 3 games listed, that is slots 3 to
        // 52.
        for (int i = slot; i < 53; i++) {
            gui.setItem(i, createFillerItem());
        }

        // Slot 53 holds the create-game button
        gui.setItem(53, createCreateGameItem());

        player.openInventory(gui);
    }

    public void openGameModeGUI(Player player) {
        String title = colorize(plugin.getConfig().getString("gui.create-game-title", "&e&lSelect Game Mode"));
        // 27 slots are three rows, and slots 11 and 15 sit in the middle row at the third and
        // seventh columns.
        Inventory gui = Bukkit.createInventory(null, 27, title);

        for (int i = 0; i < 27; i++) {
            gui.setItem(i, createFillerItem());
        }

        boolean pvpEnabled = plugin.getConfig().getBoolean("game-modes.player-vs-player.enabled", true);
        boolean aiEnabled = plugin.getConfig().getBoolean("game-modes.ai-house.enabled", true);

        // A disabled mode leaves filler in its slot, so the menu shows no button for it.
        if (pvpEnabled) {
            gui.setItem(11, createPlayerModeItem());
        }

        if (aiEnabled) {
            gui.setItem(15, createAIModeItem());
        }

        player.openInventory(gui);
    }

    public void openSideSelectionGUI(Player player) {
        String title = colorize(plugin.getConfig().getString("gui.side-selection-title", "&a&lChoose Your Side"));
        Inventory gui = Bukkit.createInventory(null, 27, title);

        for (int i = 0; i < 27; i++) {
            gui.setItem(i, createFillerItem());
        }

        gui.setItem(11, createHeadsItem());
        gui.setItem(15, createTailsItem());

        player.openInventory(gui);
    }

    /**
     * canAfford chooses between two config sections for material, name and lore, so games the
     * viewer can't cover can look different. Both sections default to the same name template.
     */
    private ItemStack createGameItem(Game game, boolean canAfford) {
        String materialName = canAfford
                ? plugin.getConfig().getString("gui-materials.active-game", "GOLD_INGOT")
                : plugin.getConfig().getString("gui-materials.active-game-cant-afford", "IRON_INGOT");
        Material material = getMaterial(materialName);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String nameTemplate = canAfford
                ? plugin.getConfig().getString("gui-items.active-game.name", "&e%player%'s Game")
                : plugin.getConfig().getString("gui-items.active-game-cant-afford.name", "&e%player%'s Game");
        meta.setDisplayName(colorize(nameTemplate.replace("%player%", game.getCreatorName())));

        // A missing lore list comes back empty, which leaves the item with no lore lines.
        List<String> loreTemplate = canAfford
                ? plugin.getConfig().getStringList("gui-items.active-game.lore")
                : plugin.getConfig().getStringList("gui-items.active-game-cant-afford.lore");
        List<String> lore = new ArrayList<>();

        for (String line : loreTemplate) {
            // The bet is formatted like 1,234.50 and the side is inserted through its toString.
            line = line.replace("%amount%", moneyFormat.format(game.getBetAmount()));
            line = line.replace("%side%", game.getCreatorSide().toString());
            lore.add(colorize(line));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Unlike game items, the create button's lore has no placeholders.
     */
    private ItemStack createCreateGameItem() {
        Material material = getMaterial(plugin.getConfig().getString("gui-materials.create-game", "EMERALD_BLOCK"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui-items.create-game.name", "&a&lCreate New Game");
        List<String> loreTemplate = plugin.getConfig().getStringList("gui-items.create-game.lore");

        meta.setDisplayName(colorize(name));
        List<String> lore = new ArrayList<>();
        for (String line : loreTemplate) {
            lore.add(colorize(line));
        }
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * The mode and side buttons below follow the create button's pattern, each with its own config
     * section and default material.
     */
    private ItemStack createPlayerModeItem() {
        Material material = getMaterial(plugin.getConfig().getString("gui-materials.player-mode", "DIAMOND"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui-items.player-mode.name", "&e&lPlayer vs Player");
        List<String> loreTemplate = plugin.getConfig().getStringList("gui-items.player-mode.lore");

        meta.setDisplayName(colorize(name));
        List<String> lore = new ArrayList<>();
        for (String line : loreTemplate) {
            lore.add(colorize(line));
        }
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createAIModeItem() {
        Material material = getMaterial(plugin.getConfig().getString("gui-materials.ai-mode", "REDSTONE_BLOCK"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui-items.ai-mode.name", "&6&lAI / House");
        List<String> loreTemplate = plugin.getConfig().getStringList("gui-items.ai-mode.lore");

        meta.setDisplayName(colorize(name));
        List<String> lore = new ArrayList<>();
        for (String line : loreTemplate) {
            lore.add(colorize(line));
        }
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createHeadsItem() {
        Material material = getMaterial(plugin.getConfig().getString("gui-materials.heads", "SUNFLOWER"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui-items.heads.name", "&e&lHeads");
        List<String> loreTemplate = plugin.getConfig().getStringList("gui-items.heads.lore");

        meta.setDisplayName(colorize(name));
        List<String> lore = new ArrayList<>();
        for (String line : loreTemplate) {
            lore.add(colorize(line));
        }
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createTailsItem() {
        Material material = getMaterial(plugin.getConfig().getString("gui-materials.tails", "DANDELION"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui-items.tails.name", "&6&lTails");
        List<String> loreTemplate = plugin.getConfig().getStringList("gui-items.tails.lore");

        meta.setDisplayName(colorize(name));
        List<String> lore = new ArrayList<>();
        for (String line : loreTemplate) {
            lore.add(colorize(line));
        }
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createFillerItem() {
        Material material = getMaterial(plugin.getConfig().getString("gui-materials.filler", "GRAY_STAINED_GLASS_PANE"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The default single-space name makes filler show a blank name instead of the material's
        // own name.
        String name = plugin.getConfig().getString("gui-items.filler.name", " ");
        meta.setDisplayName(colorize(name));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Upper-casing lets config use lower-case names such as gold_ingot. A name that matches no
     * Material constant logs a warning and yields STONE, so the menu still opens.
     */
    private Material getMaterial(String name) {
        try {
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material: " + name + ", using STONE as fallback");
            return Material.STONE;
        }
    }

    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
