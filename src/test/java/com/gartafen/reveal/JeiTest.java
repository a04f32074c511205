/*
 * Checks the codex recipes that JEI shows. Hidden categories stay out, a recipe saved in the
 * editor appears without a restart, and a transfer moves the inputs into the codex clue slots.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.jei.RevealCodexRecipeCategory;
import com.gartafen.reveal.jei.RevealJeiRecipe;
import com.gartafen.reveal.menu.RevealCodexMenu;

import java.nio.file.Path;
import java.util.List;

import launcher.Host;
import launcher.JeiHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JeiTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
    }

    private static List<String> shown() {
        // Each recipe becomes "target <- [items]", using the first stack of every input as its
        // item.
        return JeiHost.visibleRecipes(RevealCodexRecipeCategory.TYPE).stream()
                .map(recipe -> recipe.targetDisplayName() + " <- " + recipe.inputs().stream()
                        .map(stacks -> stacks.getFirst().getItem().toString()).toList())
                .toList();
    }

    @Test
    void codexRecipesAreShownWithoutHiddenCategoriesAndFollowAnEditorSave() {
        List<String> before = shown();
        assertTrue(before.contains("Vanilla Tips <- [minecraft:paper]"), before.toString());
        assertTrue(before.contains("Omitted Notes <- [minecraft:crying_obsidian, minecraft:ink_sac]"));
        assertFalse(before.stream().anyMatch(recipe -> recipe.startsWith("Creeper Secrets")));
        // There are nine recipes by default, and the one added for Survival Notes from
        // minecraft:book makes ten.
        assertEquals(9, before.size());

        host.run("/reveal editor");
        host.run("click \"survival_notes \"");
        TestHost.click(host, "button.reveal.editor.tab_recipes");
        TestHost.click(host, "button.reveal.editor.add_recipe");
        TestHost.fill(host, TestHost.text("screen.reveal.editor.recipe_input_one"), "minecraft:book");
        TestHost.click(host, "button.reveal.editor.save_recipe");
        List<String> after = shown();
        assertTrue(after.contains("Survival Notes <- [minecraft:book]"), after.toString());
        assertEquals(10, after.size());
        host.run("key escape");
    }

    @Test
    void transferMovesTheRecipeInputsIntoTheClueSlots() {
        // The paper goes into the inventory so the transfer has an input to move.
        host.run("give minecraft:paper");
        host.run("hold 0");
        host.run("use sneak");
        // indexOf counts from 0, and the transfer command is given that index plus one.
        int paperRecipe = 1 + JeiHost.visibleRecipes(RevealCodexRecipeCategory.TYPE).stream()
                .map(RevealJeiRecipe::targetDisplayName).toList().indexOf("Vanilla Tips");
        host.run("jei transfer " + paperRecipe);
        RevealCodexMenu menu = (RevealCodexMenu) host.player().containerMenu;
        // The paper lands in clue slot 0, and the preview then offers Vanilla Tips.
        assertEquals("minecraft:paper", menu.inputs().getItem(0).getItem().toString());
        assertTrue(TestHost.drawnText(host, TestHost.text("message.reveal.can_reveal", "Vanilla Tips")));
        host.run("key escape");
    }
}
