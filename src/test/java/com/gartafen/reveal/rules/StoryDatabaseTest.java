/*
 * Checks StoryDatabase's loading and editing rules against a temporary game directory that all
 * three tests share. One test writes eight JSON story files into a parse category and reloads from
 * config, then checks which files survive and how their fields are normalized. The other two check
 * that bad path parts are refused by the save and delete calls, and that saved line lists are
 * capped at forty and must hold some text.
 */
package com.gartafen.reveal.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.gartafen.reveal.TestHost;
import com.gartafen.reveal.data.RevealConfig.EditorValidationException;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.data.StoryEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class StoryDatabaseTest {
    @TempDir static Path gameDir;

    @BeforeAll
    static void boot() {
        // Runs once before any test, because the method is static and marked @BeforeAll.
        TestHost.boot(gameDir);
    }

    @Test
    void parseSkipsBrokenStoriesAndClampsTheReward() throws Exception {
        // The test expects only ok and mixed to load. Each other file has one defect and must drop
        // out whole: no title, no pages, weight 0, an empty page list, a page with no lines, or a
        // non-string line. object_line still holds one good page and is dropped anyway.
        Map<String, String> files = Map.of(
                "ok", "{\"title\": \"Ok\", \"experience_reward\": -5, \"pages\": [{\"text\": [\"a\"]}]}",
                "mixed", "{\"title\": \"M\", \"pages\": [{}, \"x\", {\"text\": [\"a\"]}]}",
                "no_title", "{\"pages\": [{\"text\": [\"a\"]}]}",
                "no_pages", "{\"title\": \"T\"}",
                "zero_weight", "{\"title\": \"T\", \"weight\": 0, \"pages\": [{\"text\": [\"a\"]}]}",
                "empty_pages", "{\"title\": \"T\", \"pages\": []}",
                "blank_pages", "{\"title\": \"T\", \"pages\": [{\"text\": []}]}",
                "object_line", "{\"title\": \"T\", \"pages\": [{\"text\": [\"a\"]}, {\"text\": [\"b\", {\"c\": 1}]}]}");
        // The files go in a subfolder named parse, which the assertions below then use as the
        // category name.
        Path dir = Files.createDirectories(gameDir.resolve("config/reveal/entries/parse"));
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.writeString(dir.resolve(file.getKey() + ".json"), file.getValue());
        }
        StoryDatabase.reloadFromConfig();
        // The expected order is mixed before ok, which is alphabetical. Map.of gives no fixed
        // iteration order, so this order cannot come from the order the files were written.
        assertEquals(List.of("mixed", "ok"), StoryDatabase.entriesForCategory("parse").stream().map(StoryEntry::entry).toList());
        // The file asks for -5 and the test expects -1 back, so rewards below -1 are raised to -1
        // rather than the file being rejected.
        assertEquals(-1, StoryDatabase.get("parse", "ok").orElseThrow().experienceReward());
        // mixed has three page elements. {} and "x" are expected to be dropped and only the page
        // with text kept, so a bad page alone does not sink the story, unlike a bad line in
        // object_line.
        assertEquals(1, StoryDatabase.get("parse", "mixed").orElseThrow().pages().size());
    }

    @Test
    void pathPartsWithDotsSlashesOrUppercaseAreRefused() {
        // ".." and "." are directory steps, "a/b" is a nested path and "Tips" has uppercase
        // letters. Each one must be refused by all three calls.
        for (String bad : List.of("..", ".", "a/b", "Tips")) {
            // Comparing the thrown class checks for exactly IllegalArgumentException, since
            // assertThrows alone also accepts subclasses. The bad value serves as the failure
            // message.
            Stream.<Executable>of(
                    () -> StoryDatabase.saveEditedEntry("vanilla_tips", bad, "T", "minecraft:paper", 1, 0, -1, List.of("a")),
                    () -> StoryDatabase.deleteEditedEntry(bad, "food"),
                    () -> StoryDatabase.deleteCategory(bad)).forEach(call ->
                    assertEquals(IllegalArgumentException.class, assertThrows(IllegalArgumentException.class, call).getClass(), bad));
        }
    }

    @Test
    void savedLinesAreLimitedToFortyAndMustNotAllBeBlank() throws Exception {
        // 40 real lines plus two blank ones make 42 in all.
        List<String> forty = new java.util.ArrayList<>(Collections.nCopies(40, "line"));
        forty.addAll(List.of("", "  "));
        StoryDatabase.saveEditedEntry("vanilla_tips", "long", "Long", "minecraft:paper", 1, 0, -1, forty);
        // Saving 42 lines succeeds and keeps 40, while 41 non-blank lines fail below. So the
        // trailing blank lines are expected to be dropped before the 40-line limit is checked.
        assertEquals(40, StoryDatabase.get("vanilla_tips", "long").orElseThrow().pages().getFirst().text().size());
        assertEquals("message.reveal.editor_validation.too_many_lines", assertThrows(EditorValidationException.class, () ->
                StoryDatabase.saveEditedEntry("vanilla_tips", "long", "Long", "minecraft:paper", 1, 0, -1, Collections.nCopies(41, "line"))).key());
        // A list that holds only blank lines is refused with its own key, rather than being saved
        // as an empty page.
        assertEquals("message.reveal.editor_validation.empty_lines", assertThrows(EditorValidationException.class, () ->
                StoryDatabase.saveEditedEntry("vanilla_tips", "blank", "B", "minecraft:paper", 1, 0, -1, List.of("", " "))).key());
    }
}
