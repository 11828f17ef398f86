/*
 * Each test enables the plug-in on the stub Server over a fresh temporary plugins folder,
 * sometimes after writing an edited copy of the shipped config.yml. It then feeds in console lines
 * and checks the printed text and the YAML files left behind. A test may call start again to act
 * as a restart over the same files. run clears the captured output first, so each call returns
 * only its own lines.
 */
package dev.valvidex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in on the stand-in server, as its console main does. */
class ValviDexTest {

    @TempDir
    Path plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /** Pairs of edits first replace texts of the shipped config.yml. */
    private JavaPlugin start(String... edits) throws Exception {
        if (edits.length > 0) {
            String config = Files.readString(Path.of("src/main/resources/config.yml"));
            // Edits come in pairs, old text then new, and each replaces every occurrence.
            for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
            // The file is written before enabling, so saveDefaultConfig finds it and keeps it.
            Files.createDirectories(plugins.resolve("ValviDex"));
            Files.writeString(plugins.resolve("ValviDex/config.yml"), config);
        }
        server = new Server(new PrintStream(out, true));
        return server.enable(plugins.toFile());
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) server.run(line);
        return out.toString();
    }

    private String file(String name) throws Exception {
        return Files.readString(plugins.resolve("ValviDex").resolve(name));
    }

    @Test
    void enableWritesConfigAndDisableSavesPlayers() throws Exception {
        JavaPlugin plugin = start();
        run("join Alex");
        // Called directly because this server has no shutdown; it is what writes playerdata.yml.
        plugin.onDisable();
        assertTrue(file("config.yml").contains("xp-sources:") && file("playerdata.yml").contains("name: Alex"));
    }

    @Test
    void playEarnsLevelsAndRecordsSurviveRestart() throws Exception {
        // With a zombie worth 95 and stone worth 5, Alex reaches exactly 100 XP, which the
        // assertion below expects as level 1 with 0 XP left and a total of 100.
        start("mob-kill: 20", "mob-kill: 95");
        String played = run("join Alex", "kill Alex zombie", "break Alex stone", "quit Alex");
        assertTrue(played.contains("[Alex action bar] +95 XP (ZOMBIE)") && played.contains("+5 XP (STONE)")
                && played.contains("[Alex chat] ValviDex » LEVEL UP! You are now Level 1!") && played.contains("[Alex sound]")
                && played.contains("[broadcast] Alex reached level 1!") && played.contains("first level!"));
        assertTrue(file("playerdata.yml").contains("level: 1\n    xp: 0\n    totalXp: 100"));
        start();
        assertTrue(run("join Alex", "valvidex Alex").contains("Alex - Level 1/50"));
    }

    @Test
    void oneGrantPassesSeveralLevelsWithEachLevelsRewards() throws Exception {
        // The asserted numbers imply needs of 100, 150, 200, 250 and 300 for levels 0 to 4, which
        // sum to 1000, so 1010 XP leaves level 5 with 10 of 350.
        start("mob-kill: 20", "mob-kill: 1010");
        String played = run("join Alex", "kill Alex cow", "valvidex Alex");
        assertTrue(played.contains("first level!") && played.contains("Level 4!") && played.contains("CONSOLE ran: give Alex diamond 3")
                && played.contains("CONSOLE ran: say Alex reached level 5!") && played.contains("XP: 10/350"));
    }

    @Test
    void maxLevelStopsXpUnlessBypassed() throws Exception {
        start("max-level: 50", "max-level: 2");
        // 400 XP passes levels 0 and 1 (100 + 150) and stops at the cap with 0 XP; the later stone
        // break earns nothing, and "Max level reached!" must appear exactly once.
        String capped = run("join Alex", "valvidex addxp Alex 400", "break Alex stone", "valvidex addxp Alex 10");
        assertTrue(capped.contains("Level 2!") && capped.contains("level 2 with 0 XP.") && !capped.contains("STONE"));
        assertEquals(1, capped.split("Max level reached!").length - 1);
        assertTrue(run("perm Alex valvidex.bypass.max", "break Alex stone").contains("+5 XP"));
    }

    @Test
    void highestMultiplierRoundsAndZeroSourceOrNoRecordGetsNothing() throws Exception {
        // block-break becomes 0, mob-kill becomes 5, and a weak multiplier of 1.2 is added.
        start("block-break: 5", "block-break: 0", "mob-kill: 20", "mob-kill: 5", "multipliers:", "multipliers:\n  weak: 1.2");
        String played = run("join Alex", "join Bob", "perm Bob valvidex-boost", "perm Bob weak", "break Alex stone",
                "kill Alex cow", "kill Bob cow");
        // 5 × 1.2 would give 6, so Bob's expected 8 shows that his higher multiplier applied;
        // Alex's zero-XP break prints nothing, so his cow kill comes first.
        assertTrue(played.startsWith("[Alex action bar] +5 XP") && played.contains("[Bob action bar] +8 XP"));
        out.reset();
        // Ghost never joined and has no record, so his kill must print nothing at all.
        server.getPluginManager().callEvent(new EntityDeathEvent(new LivingEntity(EntityType.COW, new Player("Ghost"))));
        assertEquals("", out.toString());
    }

    @Test
    void levelTopAndSourcesShowPlayersData() throws Exception {
        start();
        // 130 XP is 100 for level 0 plus 30 toward level 1's 150, as asserted below; both players
        // then quit and rejoin before the checks.
        run("join Alex", "join Bob", "valvidex addxp Bob 130", "quit Bob", "quit Alex", "join Alex", "join Bob");
        String bob = run("as Alex valvidex Bob");
        assertTrue(bob.contains("[Alex chat] ValviDex » Bob - Level 1/50") && bob.contains("XP: 30/150 ████░") && bob.contains("XP: 130"));
        assertTrue(run("as Alex valvidex").contains("Alex - Level 0/50"));
        // Only one row is asked for, and Bob at level 1 outranks Alex at level 0.
        assertTrue(run("valvidex top 1").endsWith("Top 1:\n[CONSOLE chat] ValviDex » #1 Bob - Level 1\n"));
        assertTrue(run("as Bob valvidex sources").contains("block-break » 5 XP"));
    }

    @Test
    void adminSetsAddsResetsAndReloads() throws Exception {
        start();
        run("join Alex", "join Bob", "perm Bob valvidex.admin");
        // Bob acts through the permission granted above, while console lines pass because the stub
        // console holds every permission.
        assertTrue(run("as Bob valvidex set Alex 4").contains("Alex is now level 4 with 0 XP."));
        String added = run("valvidex addxp Alex 310");
        assertTrue(added.contains("Level 5!") && added.contains("diamond 3") && added.contains("level 5 with 10 XP."));
        assertTrue(run("valvidex reset Alex").contains("level 0 with 0 XP."));
        Files.writeString(plugins.resolve("ValviDex/config.yml"), file("config.yml").replace("block-break: 5", "block-break: 9"));
        assertTrue(run("valvidex reload", "valvidex sources", "break Alex stone").contains("block-break » 9 XP\n[Alex action bar] +9 XP"));
    }

    @Test
    void refusesNonAdminsUnknownPlayersAndBadInput() throws Exception {
        start();
        run("join Alex");
        assertTrue(run("as Alex valvidex reload").contains("You don't have permission to do that."));
        assertTrue(run("valvidex addxp Zed 5").contains("Player Zed was not found."));
        // No word from the console, a zero count, a non-number level and a missing amount each get
        // the usage.
        for (String bad : new String[] {"valvidex", "valvidex top 0", "valvidex set Alex x", "valvidex addxp Alex"}) {
            assertTrue(run(bad).contains("Usage: /valvidex"), bad);
        }
    }
}
