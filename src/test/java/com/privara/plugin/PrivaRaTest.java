/*
 * Runs PrivaRa end to end through StandInServer. Each test starts a fresh server in a temporary
 * folder, where Alice and Bob join with 1000 and an opped Admin with 0, then feeds it typed lines
 * and checks balances and the printed lines gathered in out. The create helper scripts the clicks
 * and chat of making a game, count matches whole lines, and configure edits the copied config.yml
 * and reloads it through /cfadmin. The tests therefore depend on the exact text of the default
 * config and of every message.
 */
package com.privara.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Drives PrivaRa, loaded from its plugin.yml, through the stand-in server's typed lines. */
class PrivaRaTest {
    /**
     * A line sent to a player prints as the name, " <- " and the message with colour codes
     * stripped, and PrivaRa's messages start with [PrivaRa], so name + PREFIX + text matches one
     * whole message line.
     */
    private static final String PREFIX = " <- [PrivaRa] ";

    @TempDir
    File dir;
    private final List<String> out = new ArrayList<>();
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Every line the server prints, economy changes included, lands in out in order, so tests
        // can count lines or read them by position.
        server = new StandInServer(dir, getClass().getClassLoader(), out::add);
        run("join Alice 1000", "join Bob 1000", "join Admin 0", "op Admin");
    }

    private void run(String... lines) {
        for (String line : lines) {
            server.line(line);
        }
    }

    /**
     * Browses, clicks 53 (Create New Game), types the amount, then picks a mode and a side. Mode
     * 11 is player versus player and 15 the house, as the disabled-mode messages show, and side 11
     * lists as HEADS.
     */
    private void create(String player, String amount, int mode, int side) {
        run(player + " /cf", player + " click 53", player + " say " + amount, player + " click " + mode,
                player + " click " + side);
    }

    private long count(String line) {
        return out.stream().filter(line::equals).count();
    }

    /**
     * This is a plain text replace on the saved file, so from must appear verbatim and every
     * occurrence of it changes.
     */
    private void configure(String from, String to) throws Exception {
        Path config = dir.toPath().resolve("plugins/PrivaRa/config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
        run("Admin /cfadmin reload");
    }

    @Test
    void startWritesTheConfigAndStopGivesBackWaitingStakesAndTypedBetsEvenOffline() {
        assertTrue(new File(dir, "plugins/PrivaRa/config.yml").isFile());
        create("Alice", "200", 11, 11);
        // Bob's typed 300 is taken as soon as he types it, before any mode is chosen, while
        // Alice's 200 is held by her waiting game.
        run("Bob /cf", "Bob click 53", "Bob say 300");
        assertEquals(800, server.balance("Alice"));
        assertEquals(700, server.balance("Bob"));
        run("quit Alice", "quit Bob", "stop");
        assertEquals(1000, server.balance("Alice"));
        assertEquals(1000, server.balance("Bob"));
    }

    @Test
    void browseListsOtherPlayersGamesByAffordabilityInSixRowsAtLeast() throws Exception {
        create("Alice", "200", 11, 11);
        run("join Carol 50", "Bob /cf", "Carol /cfex", "Alice /cf", "console /cf");
        // The single gold line is Bob's, so Alice is not offered her own game; Carol, with 50
        // against a 200 bet, sees the iron one through /cfex.
        assertEquals(1, count("  0 GOLD_INGOT Alice's Game | Bet: 200.00 | Their side: HEADS | Click to join!"));
        assertTrue(out.contains(
                "  0 IRON_INGOT Alice's Game | Bet: 200.00 | Their side: HEADS | You can't afford this game."));
        // Four menus show the create button: Alice's while creating, then Bob's, Carol's and
        // Alice's again; the console gets none.
        assertEquals(4, count("  53 EMERALD_BLOCK Create New Game | Bet against a player or the house."));
        assertTrue(out.contains("console <- This command can only be used by players!"));
        configure("rows: 6", "rows: 3");
        run("Bob /cf");
        // With rows set to 3, Bob's menu still has slot 53, so the menu keeps at least six rows.
        assertEquals(5, count("  53 EMERALD_BLOCK Create New Game | Bet against a player or the house."));
    }

    @Test
    void createPlayerGameListsItAndBusiesItsCreator() {
        create("Alice", "200", 11, 11);
        assertEquals(800, server.balance("Alice"));
        assertTrue(out.contains("Alice" + PREFIX + "Game created! It is listed in /cf until someone joins it."));
        run("Alice /cf", "Alice click 53");
        assertTrue(out.contains("Alice" + PREFIX + "You are already in a game!"));
    }

    @Test
    void amountChecksAskAgainOrEndTheEntryAndATypedBetIsTakenOnce() {
        // abc, 50 (below 100) and 2000000 (above 1000000) ask again, but 5000 against Alice's 1000
        // ends the entry, so the following 200 reaches chat and nothing is taken.
        run("Alice /cf", "Alice click 53", "Alice say abc", "Alice say 50", "Alice say 2000000", "Alice say 5000",
                "Alice say 200");
        assertTrue(out.contains("Alice" + PREFIX + "That is not a number. Type the amount you want to bet."));
        assertTrue(out.contains("Alice" + PREFIX + "The minimum bet is 100.0. Type another amount."));
        assertTrue(out.contains("Alice" + PREFIX + "The maximum bet is 1000000.0. Type another amount."));
        assertTrue(out.contains("Alice" + PREFIX + "You have 1000.0, but this needs 5000.0."));
        assertTrue(out.contains("<Alice> 200"));
        assertEquals(1000, server.balance("Alice"));
        // Here 200 is taken at once (1000 to 800) and the entry ends, so 300 shows as plain chat.
        run("Alice /cf", "Alice click 53", "Alice say 200", "Alice say 300");
        assertTrue(out.contains("<Alice> 300"));
        assertEquals(800, server.balance("Alice"));
        // Starting another game gives the earlier typed 200 back before any new amount is typed.
        run("Alice /cf", "Alice click 53");
        assertEquals(1000, server.balance("Alice"));
    }

    @Test
    void joinFlipsAndPaysTheWinnerThePotLessTheFeeEvenOffline() {
        create("Alice", "200", 11, 11);
        run("join Carol 100", "Carol /cf", "Carol click 0");
        assertTrue(out.contains("Carol" + PREFIX + "You have 100.0, but this needs 200.0."));
        run("Bob /cf", "Bob click 0");
        assertTrue(out.contains("Bob" + PREFIX + "You joined the game. The coin is flipping..."));
        assertTrue(out.contains("Alice" + PREFIX + "The coin is flipping..."));
        assertEquals(800, server.balance("Bob"));
        run("wait 100");
        assertEquals(25, count("Alice sees particle FIREWORK"));
        assertEquals(25, count("Bob hears sound ENTITY_EXPERIENCE_ORB_PICKUP"));
        String winner = server.balance("Alice") > server.balance("Bob") ? "Alice" : "Bob";
        // The pot is 400 and the 5.0% fee is 20, so the winner gets 380 (800 + 380 = 1180) and the
        // pair end with 2000 - 20 = 1980.
        assertEquals(1980, server.balance("Alice") + server.balance("Bob"));
        assertEquals(1180, server.balance(winner));
        assertTrue(out.contains(winner + PREFIX + "You won 380.00 (less a 5.0% server fee)!"));
        assertEquals(2, out.stream().filter(l -> l.endsWith(PREFIX + winner + " won the coin flip!")).count());
        run("Carol /cf");
        // Exactly one item line follows Carol's menu opening, so the finished game is no longer
        // listed.
        assertEquals("Carol opens menu: CoinFlip Games", out.get(out.size() - 2));
        create("Alice", "200", 11, 11);
        run("Bob /cf", "Bob click 0", "quit Alice", "quit Bob", "wait 100");
        // Both players quit before the flip, yet a second fee of 20 leaves 1980 - 20 = 1960
        // between them, so the payout lands while they are offline.
        assertEquals(1960, server.balance("Alice") + server.balance("Bob"));
    }

    @Test
    void houseGameStartsAtOnceAndAFullEdgeAlwaysWins() throws Exception {
        // With the edge at 100 the test expects the house to win, leaving Alice 1000 - 100 = 900.
        configure("house-edge-percentage: 0.0", "house-edge-percentage: 100");
        create("Alice", "100", 15, 11);
        assertTrue(out.contains("Alice" + PREFIX + "The coin is flipping..."));
        run("wait 100");
        assertTrue(out.contains("Alice" + PREFIX + "The House won the coin flip!"));
        assertEquals(900, server.balance("Alice"));
    }

    @Test
    void wonHouseGamePaysTwiceTheBetLessTheFee() {
        run("join Dora 10000");
        for (int round = 0; round < 40; round++) {
            double before = server.balance("Dora");
            create("Dora", "100", 15, 15);
            run("wait 100");
            if (server.balance("Dora") > before) {
                // A win pays twice the 100 bet less the 5.0% fee, 200 - 10 = 190, so the balance
                // rises by 190 - 100 = 90.
                assertEquals(before + 90, server.balance("Dora"));
                return;
            }
            assertEquals(before - 100, server.balance("Dora"));
        }
        fail("Dora never beat the house in 40 flips");
    }

    @Test
    void disabledModesShowFillerAndGiveTheBetBack() throws Exception {
        // Every "enabled: true" is replaced, which turns off both modes, so neither the DIAMOND
        // slot 11 nor the REDSTONE slot 15 is drawn and choosing either gives the 200 back.
        configure("enabled: true", "enabled: false");
        run("Alice /cf", "Alice click 53", "Alice say 200", "Alice click 11");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("  11 DIAMOND") || line.startsWith("  15 REDSTONE")));
        assertTrue(out.contains("Alice" + PREFIX + "Player vs Player games are disabled. Your bet was given back."));
        assertTrue(out.contains("Alice closes menu: Select Game Mode"));
        assertEquals(1000, server.balance("Alice"));
        run("Alice /cf", "Alice click 53", "Alice say 200", "Alice click 15");
        assertTrue(out.contains("Alice" + PREFIX + "Games against the house are disabled. Your bet was given back."));
        assertEquals(1000, server.balance("Alice"));
    }

    @Test
    void adminHelpInfoReloadAndTabCompletion() throws Exception {
        create("Alice", "200", 11, 11);
        // Bob lacks the permission, and both the bare /cfadmin and the unknown foo print the help,
        // which is why the reload line is counted twice; info counts Alice's waiting game.
        run("Bob /cfadmin", "Admin /cfadmin", "Admin /cfadmin foo", "Admin /cfadmin info", "Admin tab /cfadmin");
        assertTrue(out.contains("Bob" + PREFIX + "You don't have permission to use this command!"));
        assertEquals(2, count("Admin" + PREFIX + "/cfadmin reload - Reload configuration"));
        assertTrue(out.contains("Admin" + PREFIX + "PrivaRa v1.0.0"));
        assertTrue(out.contains("Admin" + PREFIX + "Active games: 1"));
        assertTrue(out.contains("Admin tab: [reload, info, help]"));
        // The reload picks up the edited prompt, which Bob then sees on his next create.
        configure("Type the amount you want to bet in chat.", "How much?");
        assertTrue(out.contains("Admin" + PREFIX + "Configuration reloaded successfully!"));
        run("Bob /cf", "Bob click 53");
        assertTrue(out.contains("Bob" + PREFIX + "How much?"));
    }

    @Test
    void everyClickInTheMenusIsCancelledAndOwnItemsPickNothing() {
        // The clicks on empty slot 0 in the browser, the mode menu and the side menu, and the
        // click on slot 29 while a Compass sits in Alice's own slot 11, must all be cancelled, and
        // no game may be made.
        run("Alice /cf", "Alice click 0", "Alice click 53", "Alice say 200", "Alice click 0", "Alice click 11",
                "Alice click 0", "Alice hold 11 Compass", "Alice click 29");
        assertEquals(3, count("Alice click 0 cancelled"));
        assertTrue(out.contains("Alice click 29 cancelled"));
        assertFalse(out.contains("Alice" + PREFIX + "Game created! It is listed in /cf until someone joins it."));
        assertFalse(out.stream().anyMatch(line -> line.endsWith("not cancelled")));
    }

    @Test
    void slotsSkipTheViewersOwnGameAndBusyPlayersCannotJoin() {
        // Slot 0 shows Carol Alice's 500 game because Carol's own 100 game is skipped, and Carol's
        // 300 - 100 = 200 cannot cover 500.
        create("Alice", "500", 11, 11);
        run("join Carol 300");
        create("Carol", "100", 11, 11);
        run("Carol /cf", "Carol click 0");
        assertTrue(out.contains("Carol" + PREFIX + "You have 200.0, but this needs 500.0."));
        create("Bob", "100", 11, 11);
        // Bob's own waiting game of 100 keeps him from joining, so his balance stays at 1000 - 100
        // = 900.
        run("Bob /cf", "Bob click 0");
        assertTrue(out.contains("Bob" + PREFIX + "You are already in a game!"));
        assertEquals(900, server.balance("Bob"));
    }
}
