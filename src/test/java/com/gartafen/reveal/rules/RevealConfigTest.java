/*
 * Calls the editor save methods of RevealConfig directly with bad input. Each refusal must throw
 * EditorValidationException carrying a key under message.reveal.editor_validation, and the config
 * must be left unchanged. A separate test deletes a category and, after a strict reload from disk,
 * finds neither the category nor the recipes that targeted it.
 */
package com.gartafen.reveal.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.TestHost;
import com.gartafen.reveal.data.RevealConfig.EditorValidationException;
import com.gartafen.reveal.data.RevealConfig;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class RevealConfigTest {
    @TempDir static Path gameDir;

    @BeforeAll
    static void boot() {
        TestHost.boot(gameDir);
    }

    /**
     * Runs the save and compares the full translation key of the thrown exception, prefix
     * included.
     */
    static void refused(String key, Executable save) {
        assertEquals("message.reveal.editor_validation." + key, assertThrows(EditorValidationException.class, save).key());
    }

    @Test
    void editorRefusesHiddenStartUnlocksDuplicateTriggersBadTriggerValuesAndThreeInputs() {
        int recipes = RevealConfig.current().recipes().size();
        refused("hidden_initial_unlock", () -> RevealConfig.saveEditorCategory("secret", "Secret", "minecraft:paper", "pool", true, 1, -1));
        // Going by the expected key, this pair of inputs already belongs to an existing
        // vanilla_tips recipe.
        refused("duplicate_recipe", () -> RevealConfig.saveEditorRecipe(-1, "vanilla_tips", "",
                List.of("minecraft:ink_sac", "minecraft:crying_obsidian"), true, "auto", "materials", ""));
        // A kill_entity trigger given an item id is refused.
        refused("bad_trigger_value", () -> RevealConfig.saveEditorRecipe(-1, "vanilla_tips", "", List.of(), true, "auto", "kill_entity", "minecraft:paper"));
        // Three inputs are refused.
        refused("too_many_recipe_inputs", () -> RevealConfig.saveEditorRecipe(-1, "vanilla_tips", "",
                List.of("minecraft:book", "minecraft:clock", "minecraft:compass"), true, "auto", "materials", ""));
        // None of the refused saves added the category or changed the recipe count.
        assertFalse(RevealConfig.current().hasCategory("secret"));
        assertEquals(recipes, RevealConfig.current().recipes().size());
    }

    @Test
    void deletingACategoryDropsItsRecipes() throws Exception {
        assertTrue(RevealConfig.current().recipes().stream().anyMatch(recipe -> recipe.target().equals("whisper")));
        // The call returns true when the category was deleted. The strict reload re-reads the
        // file, so the checks that follow see what was written.
        assertTrue(RevealConfig.deleteEditorCategory("whisper"));
        RevealConfig.reloadStrict();
        assertFalse(RevealConfig.current().hasCategory("whisper"));
        assertFalse(RevealConfig.current().recipes().stream().anyMatch(recipe -> recipe.target().equals("whisper")));
    }
}
