/*
 * Runs a timed coin flip for one game and then settles it. start marks the game in progress and
 * schedules a repeating task that shows particles and sounds to each online participant. When the
 * configured time has passed, the task picks the side with a SecureRandom, which house mode can
 * tilt against the creator. It then pays the winner the pot minus a percentage fee, messages the
 * players and removes the game from the game manager. Settings are read from the plugin config
 * each time they are used.
 */
package com.privara.plugin.managers;

import com.privara.plugin.PrivaRa;
import com.privara.plugin.models.Game;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CoinFlipAnimation {

    private final PrivaRa plugin;
    private final Game game;
    /**
     * SecureRandom drives both the fair flip and the house-edge roll.
     */
    private final Random random;
    /**
     * Amounts get grouping and two decimals, so 1234.5 prints as 1,234.50.
     */
    private final DecimalFormat moneyFormat;

    public CoinFlipAnimation(PrivaRa plugin, Game game) {
        this.plugin = plugin;
        this.game = game;
        this.random = new SecureRandom();
        this.moneyFormat = new DecimalFormat("#,##0.00");
    }

    public void start() {
        // Setting IN_PROGRESS first removes the game from the waiting lists the game manager
        // returns, so it can't be found or joined while the flip runs.
        game.setStatus(Game.GameStatus.IN_PROGRESS);

        int duration = plugin.getConfig().getInt("animation.duration-seconds", 5);

        new BukkitRunnable() {
            int ticks = 0;
            // The task runs every 4 server ticks and advances by 4 toward duration × 20. With the
            // default 5 seconds that is 100, so effects play on 25 runs (ticks 0 to 96) and the
            // 26th run settles the game.
            final int maxTicks = duration * 20;

            @Override
            public void run() {
                // cancel() after finishGame stops the timer, so each game is settled once.
                if (ticks >= maxTicks) {
                    finishGame();
                    cancel();
                    return;
                }

                // Play particle and sound effects
                Player creator = plugin.getServer().getPlayer(game.getCreatorId());
                if (creator != null && creator.isOnline()) {
                    playAnimationEffects(creator);
                }

                // Only player-vs-player games with a joined opponent show effects to a second
                // player.
                if (game.getGameMode() == Game.GameMode.PLAYER_VS_PLAYER && game.getOpponentId() != null) {
                    Player opponent = plugin.getServer().getPlayer(game.getOpponentId());
                    if (opponent != null && opponent.isOnline()) {
                        playAnimationEffects(opponent);
                    }
                }

                ticks += 4;
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }

    private void playAnimationEffects(Player player) {
        // Effects appear two blocks above the player's feet.
        Location loc = player.getLocation().add(0, 2, 0);

        try {
            String particleName = plugin.getConfig().getString("animation.particle-effect", "FIREWORK");
            // valueOf throws IllegalArgumentException for a name that isn't a Particle constant,
            // and the catch falls back to FLAME.
            Particle particle = Particle.valueOf(particleName);
            player.getWorld().spawnParticle(particle, loc, 5, 0.5, 0.5, 0.5, 0.1);
        } catch (IllegalArgumentException e) {
            player.getWorld().spawnParticle(Particle.FLAME, loc, 5, 0.5, 0.5, 0.5, 0.1);
        }

        // Particles are already shown by this point, so this setting turns off only the sound.
        if (!plugin.getConfig().getBoolean("animation.play-sound", true)) {
            return;
        }

        try {
            String soundName = plugin.getConfig().getString("animation.sound-type", "ENTITY_EXPERIENCE_ORB_PICKUP");
            Sound sound = Sound.valueOf(soundName);
            // Volume and pitch are stored as doubles in config and narrowed to float for
            // playSound.
            float volume = (float) plugin.getConfig().getDouble("animation.sound-volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("animation.sound-pitch", 1.0);
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            // Invalid sound, skip
        }
    }

    private void finishGame() {
        Game.CoinSide result = determineResult();
        Player creator = plugin.getServer().getPlayer(game.getCreatorId());
        Player opponent = game.getOpponentId() != null ? 
            plugin.getServer().getPlayer(game.getOpponentId()) : null;

        // The creator wins only when the flipped side matches the side they chose.
        boolean creatorWon = result == game.getCreatorSide();
        double betAmount = game.getBetAmount();
        // Example: a bet of 100 with a 5% fee gives a 200 pot, a fee of 10 and winnings of 190. The
        // house covers the bet as an opponent does, so the pot is the same in both modes.
        double totalPot = betAmount * 2;
        double feePercentage = plugin.getConfig().getDouble("economy.server-fee-percentage", 5.0);
        double fee = totalPot * feePercentage / 100.0;
        double winnings = totalPot - fee;

        if (creatorWon) {
            // A winner who has gone offline is still paid; only the message needs them online.
            plugin.getEconomy().depositPlayer(plugin.getServer().getOfflinePlayer(game.getCreatorId()), winnings);
            if (creator != null && creator.isOnline()) {
                // %fee% gets the percentage via String.valueOf, so the default prints as 5.0, not
                // as a money amount.
                sendMessage(creator, plugin.getConfig().getString("messages.you-won")
                    .replace("%winnings%", moneyFormat.format(winnings))
                    .replace("%fee%", String.valueOf(feePercentage)));
            }
            if (opponent != null && opponent.isOnline()) {
                sendMessage(opponent, plugin.getConfig().getString("messages.you-lost")
                    .replace("%amount%", moneyFormat.format(betAmount)));
            }
            broadcastWinner(game.getCreatorName());
        } else {
            // If the creator loses in house mode, nothing is deposited.
            if (game.getGameMode() == Game.GameMode.PLAYER_VS_PLAYER) {
                plugin.getEconomy().depositPlayer(plugin.getServer().getOfflinePlayer(game.getOpponentId()), winnings);
                if (opponent != null && opponent.isOnline()) {
                    sendMessage(opponent, plugin.getConfig().getString("messages.you-won")
                        .replace("%winnings%", moneyFormat.format(winnings))
                        .replace("%fee%", String.valueOf(feePercentage)));
                }
            }
            if (creator != null && creator.isOnline()) {
                sendMessage(creator, plugin.getConfig().getString("messages.you-lost")
                    .replace("%amount%", moneyFormat.format(betAmount)));
            }
            if (game.getGameMode() == Game.GameMode.PLAYER_VS_PLAYER) {
                broadcastWinner(game.getOpponentName());
            } else {
                broadcastWinner("The House");
            }
        }

        // After this the game is dropped from the manager, so isPlayerInGame no longer counts it
        // for either player.
        game.setStatus(Game.GameStatus.COMPLETED);
        plugin.getGameManager().removeGame(game.getGameId());
    }

    /**
     * With a positive house edge in house mode, a roll in [0, 100) below the edge forces the
     * creator's losing side. Otherwise the flip is fair. With an edge of 10, 10% of flips are
     * forced losses and the other 90% split evenly, so the creator wins 45% of the time.
     */
    private Game.CoinSide determineResult() {
        if (game.getGameMode() == Game.GameMode.AI_HOUSE) {
            double houseEdge = plugin.getConfig().getDouble("game-modes.ai-house.house-edge-percentage", 0.0);
            if (houseEdge > 0) {
                double roll = random.nextDouble() * 100.0;
                if (roll < houseEdge) {
                    return game.getCreatorSide() == Game.CoinSide.HEADS ? 
                        Game.CoinSide.TAILS : Game.CoinSide.HEADS;
                }
            }
        }
        return random.nextBoolean() ? Game.CoinSide.HEADS : Game.CoinSide.TAILS;
    }

    /**
     * Both players get the same winner line whoever won, so the winner sees it along with their
     * own win message.
     */
    private void broadcastWinner(String winnerName) {
        String message = plugin.getConfig().getString("messages.opponent-won")
            .replace("%winner%", winnerName);

        Player creator = plugin.getServer().getPlayer(game.getCreatorId());
        if (creator != null && creator.isOnline()) {
            sendMessage(creator, message);
        }

        if (game.getOpponentId() != null) {
            Player opponent = plugin.getServer().getPlayer(game.getOpponentId());
            if (opponent != null && opponent.isOnline()) {
                sendMessage(opponent, message);
            }
        }
    }

    /**
     * The prefix is joined before colorizing, so its & codes are translated too.
     */
    private void sendMessage(Player player, String message) {
        String prefix = plugin.getConfig().getString("messages.prefix", "&6[PrivaRa] &r");
        player.sendMessage(colorize(prefix + message));
    }

    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
