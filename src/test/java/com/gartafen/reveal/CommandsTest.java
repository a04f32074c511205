/*
 * Exercises the /reveal commands on a shared host: progress and its operator check, add and remove
 * with the index book kept in step, reload of a hand-edited config, export of missing default
 * stories and the doctor's issue list. Tests that edit the config write the original text back and
 * reload it, so the other tests see the defaults.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.data.RevealConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    static Path gameDir;
    static Host host;
    static Path config;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
        // The config file that the reload and doctor tests edit in place.
        config = gameDir.resolve("config/reveal/reveal.json");
    }

    private static String chat(String key, Object... args) {
        // The host returns chat lines with a "[chat] " prefix in front of the translated text.
        return "[chat] " + TestHost.text(key, args);
    }

    @Test
    void progressTotalsVisibleCategoriesAndNeedsOpForAnotherPlayer() {
        TestHost.newPlayer(host, "Kit");
        host.run("deop");
        List<String> lines = host.run("/reveal progress");
        // Kit starts at 0 of 17, and the output has eight lines with the total first.
        assertEquals(chat("command.reveal.progress_total", "Kit", 0, 17), lines.getFirst());
        assertTrue(lines.contains(chat("command.reveal.progress_category", "Vanilla Tips", "vanilla_tips", 0, 4)));
        assertEquals(8, lines.size());
        // Without op, asking for another player's progress does not answer with that player's
        // total.
        assertFalse(host.run("/reveal progress Dev").getFirst().contains("Dev has"));
        host.run("op");
        assertEquals(chat("command.reveal.progress_total", "Dev", 0, 17), host.run("/reveal progress Dev").getFirst());
    }

    @Test
    void addAndRemoveChangeCountsAndTheIndexBooksFollow() {
        TestHost.newPlayer(host, "Lou");
        host.run("op");
        // The arguments are records added, records now held and the total. The 4 tips give 4, one
        // whisper makes 5, removing it leaves 4, and removing all takes 4 to 0.
        assertEquals(List.of(chat("command.reveal.added", 4, 4, 19)), host.run("/reveal add vanilla_tips"));
        assertEquals(List.of(chat("command.reveal.added", 1, 5, 19)), host.run("/reveal add whisper deep_dark Lou"));
        // The index book in slot 0 holds the same records as the player data, and remove all
        // empties it again.
        assertEquals(PlayerRevealData.get(host.player()).records(), RecordStore.records(host.player().getInventory().items.get(0)));
        assertEquals(List.of(chat("command.reveal.removed", 1, 4, 19)), host.run("/reveal remove whisper"));
        assertEquals(List.of(chat("command.reveal.removed", 4, 0, 19)), host.run("/reveal remove all"));
        assertTrue(RecordStore.records(host.player().getInventory().items.get(0)).isEmpty());
        host.run("deop");
        assertFalse(host.run("/reveal add all").getFirst().contains("Added"));
    }

    @Test
    void reloadTakesHandEditsAndABrokenFileKeepsTheOldData() throws Exception {
        host.run("op");
        String original = Files.readString(config);
        // A category renamed in the file shows up in the live config after a reload.
        Files.writeString(config, original.replace("\"Vanilla Tips\"", "\"Handy Tips\""));
        assertEquals(List.of(chat("command.reveal.reload_success")), host.run("/reveal reload"));
        assertEquals("Handy Tips", RevealConfig.current().displayName("vanilla_tips"));

        Files.writeString(config, "{ broken");
        // The message takes one argument, passed empty here, so only the text before it is
        // compared.
        assertTrue(host.run("/reveal reload").getFirst().startsWith(chat("command.reveal.reload_failed_keep_old", "")));
        // A file that fails to parse leaves the previous config in place.
        assertEquals("Handy Tips", RevealConfig.current().displayName("vanilla_tips"));
        Files.writeString(config, original);
        host.run("/reveal reload");
    }

    @Test
    void exportDefaultsRestoresAMissingStoryAndLeavesTheOthers() throws Exception {
        host.run("op");
        Path entries = gameDir.resolve("config/reveal/entries/misc");
        Files.delete(entries.resolve("clock.json"));
        Files.writeString(entries.resolve("compass.json"), "{\"title\": \"Edited\", \"pages\": [{\"text\": [\"mine\"]}]}");
        // Only the deleted clock story is counted as exported; the hand-edited compass story is
        // left alone.
        assertEquals(List.of(chat("command.reveal.export_defaults_success", 1)), host.run("/reveal export-defaults"));
        assertTrue(Files.exists(entries.resolve("clock.json")));
        assertTrue(Files.readString(entries.resolve("compass.json")).contains("Edited"));
    }

    @Test
    void doctorIsClearOnTheDefaultsAndListsTheIssuesOfABrokenRecipe() throws Exception {
        host.run("op");
        assertEquals(List.of(chat("command.reveal.doctor_ok")), host.run("/reveal doctor"));
        String good = Files.readString(config);
        // Prepends a recipe with an unknown item and the target "lost", which the doctor reports
        // as three issues in this order.
        Files.writeString(config, good.replace("\"recipes\": [", "\"recipes\": [{\"inputs\": [{\"item\": \"minecraft:nosuch\"}], \"target\": \"lost\"},"));
        host.run("/reveal reload");
        assertEquals(List.of(chat("command.reveal.doctor_found", 3),
                chat("command.reveal.doctor_issue_line", TestHost.text("command.reveal.doctor.issue.recipe_target_missing_config", "lost")),
                chat("command.reveal.doctor_issue_line", TestHost.text("command.reveal.doctor.issue.recipe_target_empty", "lost")),
                chat("command.reveal.doctor_issue_line", TestHost.text("command.reveal.doctor.issue.recipe_item_missing", "minecraft:nosuch"))),
                host.run("/reveal doctor"));
        Files.writeString(config, good);
        host.run("/reveal reload");
    }
}
