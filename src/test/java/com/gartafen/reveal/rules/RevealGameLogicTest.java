/*
 * Writes a custom reveal.json and ten entry files, then calls RevealGameLogic.reveal directly with
 * item stacks. It checks which recipe wins, which entry each unlock strategy picks, how the
 * experience reward falls back, whether creative mode consumes inputs, and the failure keys.
 * Before each test the config is reloaded with creative_consumes false, creative mode is off and
 * the player's records are cleared, so results never depend on test order.
 */
package com.gartafen.reveal.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gartafen.reveal.RevealGameLogic.RevealResult;
import com.gartafen.reveal.RevealGameLogic;
import com.gartafen.reveal.TestHost;
import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import launcher.Host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RevealGameLogicTest {
    @TempDir static Path gameDir;
    static Host host;

    /**
     * CC is replaced with true or false for creative_consumes. The ink_sac recipe targets a
     * category that does not exist and the glow_ink_sac recipe an entry that does not exist; both
     * exist to test the target_missing failure.
     */
    static final String CONFIG = """
            {"config_version": 7, "reveal_experience_reward": 7, "creative_consumes": CC,
             "categories": {"ord": {"unlock_strategy": "ordered", "experience_reward": 3}, "rnd": {"unlock_strategy": "random"},
               "pool": {"unlock_strategy": "pool"}, "zero": {}, "two": {}},
             "recipes": [
               {"inputs": [{"item": "minecraft:paper"}], "target": "ord"},
               {"inputs": [{"item": "minecraft:paper"}, {"item": "minecraft:book"}], "target": "two"},
               {"inputs": [{"item": "minecraft:compass"}], "target": "ord"},
               {"inputs": [{"item": "minecraft:compass"}], "target": "ord", "target_entry": "a"},
               {"inputs": [{"item": "minecraft:clock"}], "target": "rnd"},
               {"inputs": [{"item": "minecraft:name_tag"}], "target": "pool"},
               {"inputs": [{"item": "minecraft:bread"}], "target": "zero"},
               {"inputs": [{"item": "minecraft:ink_sac"}], "target": "nowhere"},
               {"inputs": [{"item": "minecraft:glow_ink_sac"}], "target": "ord", "target_entry": "ghost"}]}""";

    @BeforeAll
    static void boot() throws Exception {
        host = TestHost.boot(gameDir);
        // ord/z comes first by order and carries its own reward of 11. pool/a and pool/b share the
        // lowest order, and zero/nil has weight 0.
        story("ord/z", "\"order\": 1, \"experience_reward\": 11");
        story("ord/a", "\"order\": 2");
        story("rnd/a", "\"order\": 1");
        story("rnd/b", "\"order\": 2");
        story("pool/a", "\"order\": 1");
        story("pool/b", "\"order\": 1");
        story("pool/c", "\"order\": 2");
        story("zero/one", "\"weight\": 5");
        story("zero/nil", "\"weight\": 0");
        story("two/t", "\"order\": 1");
    }

    /**
     * Writes a minimal entry whose title is its id, with one page of text plus the given extra
     * fields.
     */
    static void story(String id, String extra) throws Exception {
        Path file = gameDir.resolve("config/reveal/entries/" + id + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"title\": \"" + id + "\", \"pages\": [{\"text\": [\"x\"]}], " + extra + "}");
    }

    /**
     * The config is reloaded before the story database so that the database is rebuilt against the
     * new categories.
     */
    static void load(boolean creativeConsumes) throws Exception {
        Files.writeString(gameDir.resolve("config/reveal/reveal.json"), CONFIG.replace("CC", "" + creativeConsumes));
        RevealConfig.reloadStrict();
        StoryDatabase.reloadFromConfig();
    }

    @BeforeEach
    void reset() throws Exception {
        load(false);
        host.run("creative off");
        clearRecords();
    }

    /**
     * Clears the records and saves them, so the next reveal starts with nothing unlocked.
     */
    static void clearRecords() {
        PlayerRevealData data = PlayerRevealData.get(host.player());
        data.records().clear();
        PlayerRevealData.save(host.player(), data);
    }

    static ItemStack stack(String item, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:" + item)), count);
    }

    /**
     * An empty name stands for an empty slot; any other name becomes a one-item stack.
     */
    static RevealResult reveal(String first, String second) {
        return RevealGameLogic.reveal(first.isEmpty() ? ItemStack.EMPTY : stack(first, 1),
                second.isEmpty() ? ItemStack.EMPTY : stack(second, 1), host.player());
    }

    static String picked(String first, String second) {
        RevealResult result = reveal(first, second);
        return result.category() + "/" + result.entry();
    }

    /** The entries picked over fresh tries, each from no records. */
    static Set<String> picks(String item, int tries) {
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < tries; i++) {
            clearRecords();
            picked.add(picked(item, ""));
        }
        return picked;
    }

    @Test
    void recipeChoiceTriesPairsFirstEitherSlotOrderAndEntryRecipesBeforeCategoryOnes() {
        // A paper and book pair matches the two-input recipe in either slot order, ahead of
        // paper's single-input recipe.
        assertEquals("two/t", picked("paper", "book"));
        clearRecords();
        assertEquals("two/t", picked("book", "paper"));
        // Paper alone in the second slot still matches; the ordered category gives ord/z, the
        // entry with the lowest order.
        assertEquals("ord/z", picked("", "paper"));
        clearRecords();
        // Compass has both a category recipe and an entry recipe for ord/a. The entry recipe wins,
        // even though ord/z comes first by order.
        assertEquals("ord/a", picked("compass", ""));
    }

    @Test
    void strategiesPickOrderedRandomAndPoolEntriesAndNeverAZeroWeightOne() {
        assertEquals(Set.of("ord/z"), picks("paper", 20));
        assertEquals(Set.of("rnd/a", "rnd/b"), picks("clock", 60));
        // pool/c, at order 2, never shows up, so the pool is drawn only from the lowest order.
        assertEquals(Set.of("pool/a", "pool/b"), picks("name_tag", 60));
        assertEquals(Set.of("zero/one"), picks("bread", 10));
        // The last bread pick left zero/one recorded, and only the weight-0 entry remains, so the
        // category counts as full.
        assertEquals("message.reveal.full", reveal("bread", "").key());
    }

    @Test
    void experienceRewardFallsBackFromEntryToCategoryToGlobal() {
        int xp = host.player().totalExperience;
        // Paper unlocks ord/z, which pays its own 11. Compass then gives ord/a, which has no
        // reward, so the category's 3 applies. Clock gives an rnd entry, and with no entry or
        // category reward the global 7 is paid.
        reveal("paper", "");
        assertEquals(xp + 11, host.player().totalExperience);
        reveal("compass", "");
        assertEquals(xp + 11 + 3, host.player().totalExperience);
        reveal("clock", "");
        assertEquals(xp + 11 + 3 + 7, host.player().totalExperience);
    }

    @Test
    void creativeKeepsInputsUnlessCreativeConsumesIsSet() throws Exception {
        ItemStack paper = stack("paper", 2);
        // Outside creative, one of the two papers is consumed.
        RevealGameLogic.reveal(paper, ItemStack.EMPTY, host.player());
        assertEquals(1, paper.getCount());
        host.run("creative on");
        // Records are cleared before each later reveal; otherwise ord/z would already be recorded.
        clearRecords();
        RevealGameLogic.reveal(paper, ItemStack.EMPTY, host.player());
        // With creative_consumes false, creative mode keeps the count at 1.
        assertEquals(1, paper.getCount());
        load(true);
        clearRecords();
        RevealGameLogic.reveal(paper, ItemStack.EMPTY, host.player());
        assertEquals(0, paper.getCount());
    }

    @Test
    void failuresReportTheirKeys() {
        assertEquals("message.reveal.no_match", reveal("echo_shard", "").key());
        // Paper alone would match, but the paper and clock pair has no recipe, so the pair fails
        // as a whole.
        assertEquals("message.reveal.no_match", reveal("paper", "clock").key());
        assertEquals("message.reveal.target_missing", reveal("ink_sac", "").key());
        assertEquals("message.reveal.target_missing", reveal("glow_ink_sac", "").key());
        // The first compass reveal records ord/a, so its entry recipe has nothing left to unlock
        // the second time.
        reveal("compass", "");
        assertEquals("message.reveal.full", reveal("compass", "").key());
        // preview with both slots empty asks for inputs instead of looking for a recipe.
        assertEquals("message.reveal.put_inputs", RevealGameLogic.preview(ItemStack.EMPTY, ItemStack.EMPTY, host.player()).key());
    }
}
