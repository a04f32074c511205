/*
 * Drives the in-game story editor on a shared host. It covers saving entries and categories, the
 * id pickers, the body line tools, and the operator check on both the command and a raw edit
 * payload. Each test starts from a freshly opened editor, and saved work is checked in the story
 * database and the live config.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.client.StoryEditorScreen;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.data.StoryPageData;
import com.gartafen.reveal.network.DeleteEditorCategoryPayload;

import java.nio.file.Path;
import java.util.List;

import launcher.Host;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
    }

    @BeforeEach
    void openEditor() {
        // Escape first closes any screen a previous test left open, so every test begins on a new
        // editor.
        host.run("key escape");
        host.run("/reveal editor");
        assertInstanceOf(StoryEditorScreen.class, Minecraft.getInstance().screen);
    }

    private static String label(String key) {
        return TestHost.text(key);
    }

    /** Clicks the body line box with that index on the shown line page. */
    private static void clickLine(int index) {
        // Line boxes sit 21 pixels apart starting at y 291, so index 2 is clicked at (335, 333).
        host.run("click 335 " + (291 + 21 * index));
    }

    @Test
    void entryIsRefusedWithoutATitleThenSavedAndListed() {
        TestHost.click(host, "button.reveal.editor.tab_entries");
        TestHost.click(host, "button.reveal.editor.new_entry");
        clickLine(0);
        host.run("type A first line");
        // With a body line but no title, the save is refused with a single chat line and nothing
        // is stored.
        assertEquals(List.of("[chat] " + label("message.reveal.editor_validation.empty_title")),
                host.run("click \"" + label("button.reveal.editor.save_entry") + "\""));
        assertTrue(StoryDatabase.get("vanilla_tips", "new_entry").isEmpty());

        TestHost.fill(host, label("screen.reveal.editor.title"), "My Story");
        // Once it has a title, the entry is saved as vanilla_tips/new_entry with the typed line on
        // its first page.
        assertTrue(host.run("click \"" + label("button.reveal.editor.save_entry") + "\"")
                .contains("[chat] " + TestHost.text("command.reveal.editor_saved", "vanilla_tips/new_entry")));
        assertEquals(List.of("A first line"), StoryDatabase.get("vanilla_tips", "new_entry").orElseThrow().pages().getFirst().text());
        // The saved entry's id then appears in the editor's list.
        assertTrue(TestHost.texts(host).contains("new_entry"));
    }

    @Test
    void savingAStoryKeepsThePagesTheEditorDoesNotShow() {
        TestHost.click(host, "button.reveal.editor.tab_entries");
        host.run("click \"food\"");
        TestHost.click(host, "button.reveal.editor.save_entry");
        List<StoryPageData> pages = StoryDatabase.get("vanilla_tips", "food").orElseThrow().pages();
        // Food has two pages, and the second survives a save made from the editor.
        assertEquals(2, pages.size());
        assertEquals("Wheat seeds grow into wheat; three wheat make bread.", pages.get(1).text().getFirst());
    }

    @Test
    void categoryIsSavedAndDeleted() {
        TestHost.click(host, "button.reveal.editor.new_category");
        TestHost.fill(host, label("screen.reveal.editor.category_id"), "lore");
        TestHost.fill(host, label("screen.reveal.editor.category_display"), "Lore");
        TestHost.click(host, "button.reveal.editor.save_category");
        assertEquals("Lore", RevealConfig.current().displayName("lore"));
        // The list button is matched by its drawn label, which ends in a space.
        host.run("click \"lore \"");
        TestHost.click(host, "button.reveal.editor.delete_category");
        assertFalse(RevealConfig.current().hasCategory("lore"));
    }

    @Test
    void pickersAndUseHeldFillTheFields() {
        // Slot 0 holds the index book, so use held fills in its id.
        host.run("hold 0");
        TestHost.click(host, "button.reveal.editor.use_held");
        assertTrue(TestHost.texts(host).contains("reveal:index_book"));

        TestHost.click(host, "button.reveal.editor.tab_recipes");
        // The type clicks go materials, kill entity, advancement. Each type button is found by the
        // label it shows before the click, and the picker opened next belongs to the following
        // type.
        TestHost.click(host, "button.reveal.editor.unlock_type.materials");
        TestHost.click(host, "button.reveal.editor.pick_trigger.kill_entity");
        // Picking an entry by its name fills the field with its registry id, here
        // minecraft:creeper.
        host.run("click \"Creeper\"");
        assertTrue(TestHost.texts(host).contains("minecraft:creeper"));
        TestHost.click(host, "button.reveal.editor.unlock_type.kill_entity");
        TestHost.click(host, "button.reveal.editor.pick_trigger.advancement");
        host.run("click \"Stone Age\"");
        assertTrue(TestHost.texts(host).contains("minecraft:story/mine_stone"));
        TestHost.click(host, "button.reveal.editor.unlock_type.advancement");
        TestHost.click(host, "button.reveal.editor.pick_trigger.enter_biome");
        host.run("click \"Desert\"");
        assertTrue(TestHost.texts(host).contains("minecraft:desert"));
    }

    @Test
    void lineToolsInsertMoveAndRemoveBodyLines() {
        TestHost.click(host, "button.reveal.editor.tab_entries");
        host.run("click \"crafting_table\"");
        clickLine(1);
        TestHost.click(host, "button.reveal.editor.line_insert");
        clickLine(2);
        host.run("type Inserted");
        TestHost.click(host, "button.reveal.editor.line_up");
        clickLine(0);
        TestHost.click(host, "button.reveal.editor.line_delete");
        TestHost.click(host, "button.reveal.editor.save_entry");
        assertEquals(List.of("Inserted", "Turn the logs into planks in your inventory.",
                        "Four planks in a square make a crafting table.", "Most tools and blocks need its 3x3 grid."),
                StoryDatabase.get("vanilla_tips", "crafting_table").orElseThrow().pages().getFirst().text());

        // A tool button takes the focus, yet a second press acts on the same line.
        clickLine(1);
        TestHost.click(host, "button.reveal.editor.line_down");
        TestHost.click(host, "button.reveal.editor.line_down");
        TestHost.click(host, "button.reveal.editor.save_entry");
        assertEquals(List.of("Inserted", "Four planks in a square make a crafting table.",
                        "Most tools and blocks need its 3x3 grid.", "Turn the logs into planks in your inventory."),
                StoryDatabase.get("vanilla_tips", "crafting_table").orElseThrow().pages().getFirst().text());
    }

    @Test
    void aGuestWithoutOperatorRightsCanNeitherOpenNorSendEdits() {
        host.run("login Alex");
        // Alex has no op, so the command is unknown to him. A delete payload sent straight to the
        // server leaves the category in both the config and the story database.
        assertEquals(List.of("[chat] Unknown or incomplete command: /reveal editor"), host.run("/reveal editor"));
        PacketDistributor.sendToServer(new DeleteEditorCategoryPayload("vanilla_tips"));
        assertTrue(RevealConfig.current().hasCategory("vanilla_tips"));
        assertTrue(StoryDatabase.hasCategory("vanilla_tips"));
        // Logs back in as Dev so later tests run as the usual player.
        host.run("login Dev");
    }

    @Test
    void pickerScrollsToItsLastResultAndItsFooterPicksNothing() {
        TestHost.click(host, "button.reveal.editor.tab_recipes");
        TestHost.click(host, "button.reveal.editor.unlock_type.materials");
        TestHost.click(host, "button.reveal.editor.unlock_type.kill_entity");
        TestHost.click(host, "button.reveal.editor.unlock_type.advancement");
        TestHost.click(host, "button.reveal.editor.pick_trigger.enter_biome");
        // The biome picker is already open. Clicking its footer, the line showing nothing
        // selected, must not pick anything, so the picker title is still drawn.
        host.run("click \"" + TestHost.text("screen.reveal.editor.item_picker_selected", "-") + "\"");
        assertTrue(TestHost.drawnText(host, label("screen.reveal.editor.picker_title.biome")));
        // One scroll step down over the list brings its last result, Plains, into view.
        host.run("scroll 427 240 -1");
        assertTrue(TestHost.texts(host).contains("Plains"));
    }
}
