/*
 * Writes a version-3 legacy config to config/reveal.json before booting. Boot must copy it to
 * config/reveal/reveal.json at version 7, keep the old first-join value under its new key, add a
 * misc category with three recipes, and export the default entries. Rewriting the config at
 * different versions then shows that export is wanted for version 4 but not for version 7, and
 * that a reload re-exports a deleted entry file and clears the flag.
 */
package com.gartafen.reveal.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.TestHost;
import com.gartafen.reveal.data.RevealConfig.RecipeConfig;
import com.gartafen.reveal.data.RevealConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RevealConfigMigrationTest {
    @TempDir static Path gameDir;
    static Host host;
    /**
     * V is replaced with a version number each time the legacy text is written.
     */
    static final String LEGACY = """
            {"config_version": V, "give_reveal_codex_on_first_join": false, "categories": {"old": {"display_name": "Old Lore", "icon": "minecraft:book"}},
             "recipes": [{"inputs": [{"item": "minecraft:paper"}], "target": "old"}]}""";

    @BeforeAll
    static void boot() throws Exception {
        // The config directory has to exist before the legacy file can be written ahead of boot.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/reveal.json"), LEGACY.replace("V", "3"));
        host = TestHost.boot(gameDir);
    }

    @Test
    void legacyConfigIsCopiedKeepsItsFirstJoinOptionGainsMiscAndExportsTheDefaultStories() throws Exception {
        Path config = gameDir.resolve("config/reveal/reveal.json");
        String saved = Files.readString(config);
        // The saved text is the failure message, so a mismatch shows the whole file.
        assertTrue(saved.contains("Old Lore") && saved.contains("\"config_version\": 7"), saved);
        assertTrue(saved.contains("\"give_index_book_on_first_join\": false"), saved);
        assertEquals("minecraft:chest", RevealConfig.current().categories().get("misc").icon().toString());
        assertEquals(List.of("compass", "clock", "name_tag"), RevealConfig.current().recipes().stream()
                .filter(recipe -> recipe.target().equals("misc")).map(RecipeConfig::targetEntry).toList());
        Path clock = gameDir.resolve("config/reveal/entries/misc/clock.json");
        assertTrue(Files.isRegularFile(clock));

        // The clock entry is deleted so that re-exporting it can be seen later.
        Files.delete(clock);
        Files.writeString(config, LEGACY.replace("V", "7"));
        RevealConfig.reloadStrict();
        assertFalse(RevealConfig.shouldExportDefaultEntries());
        Files.writeString(config, LEGACY.replace("V", "4"));
        RevealConfig.reloadStrict();
        assertTrue(RevealConfig.shouldExportDefaultEntries());
        // The reload command runs the pending export, which restores clock.json and clears the
        // flag.
        host.run("reload");
        assertTrue(Files.isRegularFile(clock));
        assertFalse(RevealConfig.shouldExportDefaultEntries());
    }
}
