// Stand-in for a Spigot server with Vault and an economy plug-in: it loads one plug-in the way a server
// loads plugins/, gives it an in-memory Economy, and plays the lines that the README lists against it,
// running the clock one tick after each line. It prints what players get, colour codes stripped.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final Consumer<String> out;
    private final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Person> players = new HashMap<>();
    private final Map<UUID, Double> balances = new HashMap<>();
    private final CommandSender console = new Console();
    private long now;
    private boolean stopped;

    /** Starts a server in root (the plug-in's data folder is root/plugins/NAME) with the plug-in that loader holds. */
    @SuppressWarnings("unchecked")
    public StandInServer(File root, ClassLoader loader, Consumer<String> out) throws ReflectiveOperationException {
        this.out = line -> out.accept(line.replaceAll("\u00a7.", ""));
        Bukkit.setServer(this);
        services.put(Economy.class, new MemoryEconomy());
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        ((Map<String, Object>) yml.get("commands")).keySet().forEach(c -> commands.put(c, new PluginCommand(c)));
        ((Map<String, Map<String, Object>>) yml.get("permissions")).forEach((permission, entry) -> {
            if (Boolean.TRUE.equals(entry.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                StandInServer.this.out.accept("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))),
                new File(root, "plugins/" + name), logger);
        this.out.accept("server: enabling " + name + " v" + yml.get("version"));
        plugin.onEnable();
    }

    /** java standin.StandInServer PLUGIN.jar: reads lines from standard input until stop or its end. */
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                StandInServer.class.getClassLoader());
        StandInServer server = new StandInServer(new File("."), loader, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !server.stopped; line = in.readLine()) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                System.out.println("server: error: " + e);
            }
        }
        if (!server.stopped) {
            server.stop();
        }
    }

    /** Plays one typed line, then runs the clock one tick. */
    public void line(String text) {
        String[] words = text.trim().split(" ", 3);
        String verb = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "" -> { }
            case "stop" -> {
                stop();
                return;
            }
            // Joining and quitting fire no PlayerJoinEvent or PlayerQuitEvent here, though a
            // server fires both.
            case "join" -> {
                players.put(verb, new Person(verb));
                balances.put(players.get(verb).id, Double.parseDouble(rest));
                out.accept("server: " + verb + " joined");
            }
            case "op" -> player(verb).op = true;
            case "quit" -> {
                player(verb).online = false;
                out.accept("server: " + verb + " left");
            }
            case "wait" -> {
                for (int i = Integer.parseInt(verb); i > 0; i--) {
                    tick();
                }
            }
            default -> {
                CommandSender sender = words[0].equals("console") ? console : player(words[0]);
                if (verb.startsWith("/")) {
                    command(sender, (verb + " " + rest).trim(), false);
                } else if (verb.equals("tab")) {
                    command(sender, rest, true);
                } else if (verb.equals("say")) {
                    // The event is fired on the calling thread, whereas a server fires
                    // AsyncPlayerChatEvent for player chat off its main thread.
                    AsyncPlayerChatEvent event = new AsyncPlayerChatEvent((Player) sender, rest);
                    fire(event);
                    if (!event.isCancelled()) {
                        out.accept("<" + sender.getName() + "> " + rest);
                    }
                } else if (verb.equals("click")) {
                    ((Person) sender).click(Integer.parseInt(rest));
                } else if (verb.equals("hold")) {
                    ((Person) sender).hold(rest.split(" ", 2));
                } else {
                    throw new IllegalArgumentException("unknown line: " + text);
                }
            }
        }
        // Each line except stop moves the clock exactly one tick, and wait N moves it N more,
        // whereas a server ticks about twenty times a second whatever is typed.
        tick();
    }

    /** Disables the plug-in, as a server does when it stops. */
    public void stop() {
        stopped = true;
        plugin.onDisable();
        out.accept("server: stopped");
    }

    public double balance(String name) {
        return balances.get(player(name).id);
    }

    private Person player(String name) {
        Person person = players.get(name);
        if (person == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return person;
    }

    private void command(CommandSender sender, String typed, boolean tab) {
        String[] parts = typed.substring(typed.indexOf('/') + 1).split(" ", -1);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (tab) {
            // A null completion list is printed as null here, whereas Bukkit offers the online
            // players' names instead.
            out.accept(sender.getName() + " tab: " + command.getTabCompleter().onTabComplete(sender, command,
                    parts[0], args.length == 0 ? new String[] {""} : args));
        } else {
            // The return value is ignored and the command's plugin.yml permission is not tested,
            // whereas Bukkit sends the usage text when onCommand returns false and refuses senders
            // without that permission.
            command.getExecutor().onCommand(sender, command, parts[0], args);
        }
    }

    /** Calls each registered @EventHandler method that takes this event, from the LOWEST priority up. */
    private void fire(Event event) {
        List<Object[]> handlers = new ArrayList<>();
        for (Listener listener : listeners) {
            // Only public methods are found here; Bukkit also registers private @EventHandler
            // methods.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler != null && method.getParameterTypes()[0].isInstance(event)) {
                    handlers.add(new Object[] {handler.priority(), listener, method});
                }
            }
        }
        handlers.sort(Comparator.comparing(handler -> (EventPriority) handler[0]));
        for (Object[] handler : handlers) {
            try {
                ((Method) handler[2]).invoke(handler[1], event);
            } catch (InvocationTargetException e) {
                // A throwing handler stops the remaining handlers and the whole line here, whereas
                // Bukkit logs the exception and goes on to the next handler.
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void tick() {
        now++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= now) {
                // A period of 0 or less runs once here; Bukkit repeats a period of 0 every tick
                // and runs only a negative period once.
                task.cancelled = task.period <= 0;
                task.next += task.period;
                task.run.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public Player getPlayer(UUID id) {
        Person person = getOfflinePlayer(id);
        return person != null && person.online ? person : null;
    }

    /**
     * Gives null for an unknown id, whereas Bukkit's getOfflinePlayer(UUID) never gives null.
     */
    public Person getOfflinePlayer(UUID id) {
        return players.values().stream().filter(person -> person.id.equals(id)).findFirst().orElse(null);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    /**
     * Any size is accepted here; Bukkit throws unless the size is a multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Menu(size, title);
    }

    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return services.containsKey(service) ? new RegisteredServiceProvider<>(service.cast(services.get(service))) : null;
    }

    public BukkitTask runTask(Plugin owner, Runnable run) {
        return runTaskTimer(owner, run, 0, 0);
    }

    public BukkitTask runTaskTimer(Plugin owner, Runnable run, long delay, long period) {
        Task task = new Task(run, now + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    private static class Task implements BukkitTask {
        private final Runnable run;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable run, long next, long period) {
            this.run = run;
            this.next = next;
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private static class Menu implements Inventory, InventoryView {
        private final ItemStack[] items;
        private final String title;

        Menu(int size, String title) {
            this.items = new ItemStack[size];
            this.title = title;
        }

        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        public String getTitle() {
            return title;
        }
    }

    private class Console implements CommandSender {
        public void sendMessage(String message) {
            out.accept("console <- " + message);
        }

        public String getName() {
            return "console";
        }

        public boolean hasPermission(String name) {
            return true;
        }
    }

    private class Person implements Player {
        private final String name;
        private final UUID id;
        private final World world;
        private final ItemStack[] own = new ItemStack[36];
        private boolean op;
        private boolean online = true;
        private Menu menu;

        Person(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(name.getBytes());
            // Each player has a world of their own that reports particles to that player only,
            // whereas a server shows world particles to every player nearby.
            this.world = (particle, location, count, x, y, z, extra) -> out.accept(name + " sees particle " + particle);
        }

        public UUID getUniqueId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return online;
        }

        public void sendMessage(String message) {
            out.accept(name + " <- " + message);
        }

        /**
         * Ops pass every check, even for permissions whose plugin.yml default is false, which
         * Bukkit withholds from ops; non-ops get only those with default true, whereas Bukkit also
         * grants them "not op" defaults.
         */
        public boolean hasPermission(String permission) {
            return op || defaultPermissions.contains(permission);
        }

        public Location getLocation() {
            return new Location(world, 0, 64, 0);
        }

        public World getWorld() {
            return world;
        }

        public void playSound(Location location, Sound sound, float volume, float pitch) {
            out.accept(name + " hears sound " + sound);
        }

        /**
         * The menu opens with no InventoryOpenEvent and replaces any open menu without closing it,
         * whereas Bukkit first closes the old view and fires the close and open events.
         */
        public InventoryView openInventory(Inventory inventory) {
            menu = (Menu) inventory;
            out.accept(name + " opens menu: " + menu.title);
            for (int slot = 0; slot < menu.items.length; slot++) {
                ItemStack item = menu.items[slot];
                if (item != null && !item.getItemMeta().getDisplayName().isBlank()) {
                    List<String> text = new ArrayList<>(List.of(item.getItemMeta().getDisplayName()));
                    text.addAll(item.getItemMeta().getLore());
                    out.accept("  " + slot + " " + item.getType() + " " + String.join(" | ", text));
                }
            }
            return menu;
        }

        public void closeInventory() {
            if (menu != null) {
                out.accept(name + " closes menu: " + menu.title);
                menu = null;
            }
        }

        /** Puts an item named text[1] in slot text[0] of this player's own inventory (0 to 8 is the hotbar). */
        void hold(String[] text) {
            ItemStack item = new ItemStack(Material.STONE);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(text[1]);
            item.setItemMeta(meta);
            own[Integer.parseInt(text[0])] = item;
        }

        /** Past the menu's last slot, the view goes on with this player's own slots 9 to 35, then the hotbar. */
        void click(int slot) {
            if (menu == null) {
                out.accept(name + " has no menu open");
                return;
            }
            int below = slot - menu.items.length;
            int ownSlot = below < 27 ? below + 9 : below - 27;
            InventoryClickEvent event = below < 0 ? new InventoryClickEvent(menu, this, slot, slot, menu.items[slot])
                    : new InventoryClickEvent(menu, this, slot, ownSlot, own[ownSlot]);
            fire(event);
            out.accept(name + " click " + slot + (event.isCancelled() ? " cancelled" : " not cancelled"));
        }
    }

    private class MemoryEconomy implements Economy {
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (getBalance(player) < amount) {
                return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            return depositPlayer(player, -amount);
        }

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double before = getBalance(player);
            balances.put(player.getUniqueId(), before + amount);
            out.accept(String.format("economy: %s %.2f -> %.2f", player.getName(), before, before + amount));
            return new EconomyResponse(Math.abs(amount), before + amount, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
