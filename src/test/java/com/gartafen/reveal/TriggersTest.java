/*
 * Adds three non-crafting rules to the written reveal.json: a zombie kill, an advancement and
 * entering a biome. It then reloads the config as operator and fires each event through host
 * commands. Success is detected from chat lines, and the player's record set shows that each rule
 * unlocks exactly once.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.data.PlayerRevealData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TriggersTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        host = TestHost.boot(gameDir);
        // The file is read after boot because the first boot is what writes it.
        Path config = gameDir.resolve("config/reveal/reveal.json");
        JsonObject root = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        JsonArray recipes = root.getAsJsonArray("recipes");
        // The kill rule names a specific entry; the other two leave target_entry empty.
        recipes.add(rule("kill_entity", "minecraft:zombie", "whisper", "deep_dark"));
        recipes.add(rule("advancement", "minecraft:story/mine_stone", "world_rumors", ""));
        recipes.add(rule("enter_biome", "minecraft:desert", "survival_notes", ""));
        Files.writeString(config, root.toString());
        host.run("op");
        host.run("/reveal reload");
    }

    /**
     * Builds one rule object with the four fields used by the recipes array in reveal.json.
     */
    private static JsonObject rule(String type, String trigger, String target, String entry) {
        JsonObject rule = new JsonObject();
        rule.addProperty("type", type);
        rule.addProperty("trigger", trigger);
        rule.addProperty("target", target);
        rule.addProperty("target_entry", entry);
        return rule;
    }

    /**
     * Translates the success message with an empty argument and treats the result as a line
     * prefix, so a success line matches whatever story name fills the argument.
     */
    private static boolean unlocked(List<String> lines) {
        return lines.stream().anyMatch(line -> line.startsWith("[chat] " + TestHost.text("message.reveal.success", "")));
    }

    @Test
    void killAdvancementAndBiomeRulesUnlockOnceWithAChatMessage() {
        assertTrue(unlocked(host.run("kill minecraft:zombie")));
        assertTrue(PlayerRevealData.get(host.player()).records().contains("whisper/deep_dark"));
        // A second zombie kill unlocks nothing, and a skeleton kill matches no rule.
        assertEquals(false, unlocked(host.run("kill minecraft:zombie")));
        assertEquals(false, unlocked(host.run("kill minecraft:skeleton")));

        assertTrue(unlocked(host.run("advancement minecraft:story/mine_stone")));

        assertTrue(unlocked(host.run("biome minecraft:desert")));
        assertEquals(false, unlocked(host.run("biome minecraft:desert")));
        // Three records, one per rule, show that the repeated events added nothing.
        assertEquals(3, PlayerRevealData.get(host.player()).records().size());
    }
}
