/*
 * Checks what a first boot leaves behind: the main config and exported default entries under
 * config/reveal, and a story database category for each configured category. It also checks that
 * the doctor command reports success, that the starter index book is given once, and what the
 * creative tab contains.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;

import java.nio.file.Files;
import java.nio.file.Path;

import launcher.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
    }

    @Test
    void firstBootWritesConfigAndExportsAndLoadsDefaultStories() {
        Path config = gameDir.resolve("config/reveal");
        assertTrue(Files.isRegularFile(config.resolve("reveal.json")));
        assertTrue(Files.isRegularFile(config.resolve("entries/vanilla_tips/crafting_table.json")));
        // Each category in the loaded config must exist in the story database; the category name
        // is passed as the failure message.
        for (String category : RevealConfig.current().categories().keySet()) {
            assertTrue(StoryDatabase.hasCategory(category), category);
        }
        // The player is made operator first so that /reveal doctor is permitted; its whole output
        // must be a single success chat line.
        host.run("op");
        assertEquals(java.util.List.of("[chat] " + TestHost.text("command.reveal.doctor_ok")), host.run("/reveal doctor"));
    }

    @Test
    void starterIndexBookIsGivenOnceAcrossRelogs() {
        assertEquals(1, TestHost.count(host, "reveal:index_book"));
        // After a relog the count is still 1, so the first-join gift is not repeated.
        host.run("relog");
        assertEquals(1, TestHost.count(host, "reveal:index_book"));
    }

    @Test
    void creativeTabHoldsTheIndexBookAndTheStoryPage() {
        // The tab listing is matched exactly, so the two items must appear in this order with
        // these names.
        assertEquals(java.util.List.of("Tab reveal:main \"" + TestHost.text("itemGroup.reveal.main")
                + "\": [reveal:index_book \"Index Book\", reveal:story_page \"Story Page\"]"), host.run("tabs"));
    }
}
