/*
 * Boots DallaDex through the Server class in a fresh @TempDir for each test and drives it with
 * console lines, joins and advancement events, then checks what the plugin wrote to bans.yml and
 * what it printed. Standard output is swapped for an in-memory buffer before each test and
 * restored after, so enable, broadcast and usage messages can be asserted as text. Each test calls
 * start() itself; tests that write config.yml or bans.yml first do so before start(), so the first
 * enable reads them, while later edits are picked up by ag reload.
 */
package com.dalladex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.dalladex.util.TimeUtil;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts DallaDex through the stand-in server in a temporary folder and drives it as a console would. */
class DallaDexPluginTest {
    /**
     * Offline-mode UUID strings, the same ones Server.join gives these names, so they match the
     * keys the plugin writes under bans.
     */
    private static final String STEVE = uuid("Steve");
    private static final String ALEX = uuid("Alex");
    /** 2100-01-01, in epoch seconds. */
    private static final long FAR = 4_102_444_800L;

    @TempDir
    Path root;
    /**
     * The real standard output, kept so restoreOutput can put it back; without that, later code
     * would keep printing into this test's buffer.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private DallaDexPlugin plugin;

    @BeforeEach
    void captureOutput() {
        // Set before start() runs, so messages printed while the plugin enables are captured too;
        // autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true, UTF_8));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(console);
    }

    private static String uuid(String name) {
        return Server.offlineUuid(name).toString();
    }

    private void start() throws Exception {
        server = new Server();
        // load enables the plugin at once and puts its data folder at plugins/<name from
        // plugin.yml> under root, which file() expects to be DallaDex.
        plugin = (DallaDexPlugin) server.load(root);
    }

    private Path file(String name) {
        return root.resolve("plugins/DallaDex").resolve(name);
    }

    private void write(String name, String text) throws IOException {
        // Creates the folder first so files can be written before start(), when the data folder
        // does not exist yet.
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), text);
    }

    private static String entry(String uuid, String username, long expiresAt) {
        // One ban as the indented YAML of a single entry under bans:, with bannedAt 0 and reason
        // Test; callers prepend the bans: line and may join several entries.
        return "  " + uuid + ":\n    username: " + username + "\n    reason: Test\n    bannedAt: 0\n    expiresAt: " + expiresAt + "\n";
    }

    private ConfigurationSection bans() {
        // Read afresh from disk on every call, so assertions see what the plugin saved; a bans.yml
        // without a bans section gives null here, and the getKeys calls on it would then throw.
        return YamlConfiguration.loadConfiguration(file("bans.yml").toFile()).getConfigurationSection("bans");
    }

    private long banDays(String uuid) {
        ConfigurationSection ban = bans().getConfigurationSection(uuid);
        // Whole days of the ban: 30 days is 2,592,000 s, divided by 86,400 gives 30; the integer
        // division floors, so 1.5 days would read 1.
        return (ban.getLong("expiresAt", 0) - ban.getLong("bannedAt", 0)) / 86400;
    }

    private void play(String... lines) {
        for (String line : lines) {
            // dispatch ticks the scheduler once after each line, so a kick scheduled for the next
            // tick has run before the next line.
            server.dispatch(line);
        }
    }

    /**
     * ag with no argument prints the usage; the exact text checks that the usage follows the
     * enable message with nothing printed between them.
     */
    @Test
    void startWritesBundledFilesAndRegistersAg() throws Exception {
        start();
        assertTrue(Files.readString(file("config.yml")).contains("ban-duration-days: 30"));
        assertEquals(Set.of(), bans().getKeys(false));
        server.command("ag");
        assertTrue(out.toString(UTF_8).contains("DallaDex enabled.\n/ag reload"));
    }

    @Test
    void forbiddenAdvancementBansBroadcastsAndKicksOnNextTick() throws Exception {
        start();
        Player steve = server.join("Steve").getPlayer();
        // mine_stone is not in the bundled forbidden list, so no ban is written.
        server.advancement("Steve", "minecraft:story/mine_stone");
        assertEquals(Set.of(), bans().getKeys(false));

        server.advancement("Steve", "minecraft:end/root");
        ConfigurationSection ban = bans().getConfigurationSection(STEVE);
        assertEquals("Steve", ban.getString("username"));
        assertEquals("Obtained forbidden advancement: The End?", ban.getString("reason"));
        assertEquals("minecraft:end/root", ban.getString("advancement"));
        // 30 is ban-duration-days from the bundled config.yml, as checked in the first test.
        assertEquals(30, banDays(STEVE));
        assertTrue(out.toString(UTF_8).contains("Steve was banned for obtaining a forbidden advancement."));

        String banned = Files.readString(file("bans.yml"));
        // A second forbidden advancement while already banned must leave bans.yml byte for byte as
        // it was.
        server.advancement("Steve", "minecraft:nether/obtain_ancient_debris");
        assertEquals(banned, Files.readString(file("bans.yml")));
        // server.advancement does not tick, so the kick is still pending until the tick below runs
        // it.
        assertTrue(steve.isOnline());
        server.getScheduler().tick();
        assertFalse(steve.isOnline());
    }

    @Test
    void bannedLoginIsRefusedUntilTheBanLapses() throws Exception {
        start();
        play("join Steve", "advancement Steve minecraft:end/root");
        PlayerLoginEvent refused = server.join("Steve");
        assertEquals(PlayerLoginEvent.Result.KICK_BANNED, refused.getResult());
        assertTrue(Server.plain(refused.kickMessage()).contains("Reason: Obtained forbidden advancement: The End?"));

        // Alex's ban ends two seconds from now and is written behind the running plugin, so ag
        // reload is needed to load it.
        write("bans.yml", "bans:\n" + entry(ALEX, "Alex", TimeUtil.currentEpochSeconds() + 2));
        server.command("ag reload");
        assertEquals(PlayerLoginEvent.Result.KICK_BANNED, server.join("Alex").getResult());
        // After two seconds the clock has reached expiresAt, and the test expects the login to
        // pass and the lapsed entry to be dropped from bans.yml.
        Thread.sleep(2000);
        assertEquals(PlayerLoginEvent.Result.ALLOWED, server.join("Alex").getResult());
        assertNull(bans().getConfigurationSection(ALEX));
    }

    @Test
    void reloadAppliesEditedFiles() throws Exception {
        start();
        write("config.yml", "ban-duration-days: 2\nforbidden-advancements:\n  - minecraft:story/mine_stone\n");
        write("bans.yml", "bans:\n" + entry(ALEX, "Alex", FAR));
        // An unknown argument makes ReloadCommand return false, so the usage from plugin.yml is
        // printed and nothing is reloaded, as the allowed login below shows.
        server.command("ag foo");
        assertTrue(out.toString(UTF_8).endsWith("/ag reload\n"));
        assertEquals(PlayerLoginEvent.Result.ALLOWED, server.join("Alex").getResult());

        // Upper case works since the argument is compared ignoring case; after this, Alex's entry
        // and the two-day, mine_stone-only config are live.
        server.command("ag RELOAD");
        assertTrue(out.toString(UTF_8).contains("[DallaDex] Configuration and bans reloaded."));
        assertEquals(PlayerLoginEvent.Result.KICK_BANNED, server.join("Alex").getResult());
        // end/root is no longer forbidden under the edited list, so no ban is written; mine_stone
        // now bans for the configured 2 days.
        play("join Steve", "advancement Steve minecraft:end/root");
        assertNull(bans().getConfigurationSection(STEVE));
        play("advancement Steve minecraft:story/mine_stone");
        assertEquals(2, banDays(STEVE));

        // "ag r" reaches onTabComplete as the single argument r, a prefix of reload; x is not a
        // prefix, so nothing is offered.
        assertEquals(List.of("reload"), server.tab("ag r"));
        assertEquals(List.of(), server.tab("ag x"));
    }

    @Test
    void configRulesFallBackToDefaults() throws Exception {
        // Written before start(), so the first enable reads it: a zero duration, a blank broadcast
        // message and a list holding one invalid key.
        write("config.yml", "ban-duration-days: 0\nbroadcast-message: ' '\nforbidden-advancements:\n  - Not A Key\n  - minecraft:story/mine_stone\n");
        start();
        play("join Steve", "advancement Steve minecraft:story/mine_stone", "join Alex", "advancement Alex minecraft:end/root");
        // The test expects the zero duration to count as one day, the blank message to fall back
        // to the standard broadcast text, and the invalid key to be dropped while mine_stone stays
        // forbidden.
        assertEquals(1, banDays(STEVE));
        assertTrue(out.toString(UTF_8).contains("Steve was banned for obtaining a forbidden advancement."));
        assertNull(bans().getConfigurationSection(ALEX));

        // A list of only invalid keys: the test expects the bundled forbidden list back, since
        // end/root bans again, while broadcast-enabled false silences the announcement.
        write("config.yml", "broadcast-enabled: false\nforbidden-advancements:\n  - Bad Key\n");
        play("ag reload");
        // Clears the buffer so the check below sees only output from after the reload, not Steve's
        // earlier broadcast.
        out.reset();
        play("advancement Alex minecraft:end/root");
        assertNotNull(bans().getConfigurationSection(ALEX));
        assertFalse(out.toString(UTF_8).contains("was banned"));
    }

    @Test
    void startPrunesExpiredIncompleteAndInvalidBans() throws Exception {
        // Four entries: Steve until 2100, Alex expired at epoch second 1, a key that is no UUID,
        // and Bob with only a username.
        write("bans.yml", "bans:\n" + entry(STEVE, "Steve", FAR) + entry(ALEX, "Alex", 1)
            + entry("not-a-uuid", "Bob", FAR) + "  " + uuid("Bob") + ":\n    username: Bob\n");
        start();
        // Only Steve's ban survives, both in the rewritten file and in the manager's map.
        assertEquals(Set.of(STEVE), bans().getKeys(false));
        assertEquals(Set.of(UUID.fromString(STEVE)), plugin.getBanManager().getActiveBans().keySet());
    }

    @Test
    void removeBanLiftsTheBanAndNamesResolve() throws Exception {
        start();
        play("join Steve", "advancement Steve minecraft:end/root");
        // The ban is lifted through the manager directly, without any reload.
        plugin.getBanManager().removeBan(UUID.fromString(STEVE));
        assertEquals(PlayerLoginEvent.Result.ALLOWED, server.join("Steve").getResult());
        // Steve has joined, so a name can be found; Alex never joined here and holds no ban, so
        // the fallback "?" comes back.
        assertEquals("Steve", plugin.getBanManager().resolveUsername(UUID.fromString(STEVE), "?"));
        assertEquals("?", plugin.getBanManager().resolveUsername(UUID.fromString(ALEX), "?"));
    }
}
