/*
 * Immutable JEI view of a materials unlock recipe: an id, one stack list per input, the target
 * category, an optional entry, a display name and whether inputs are consumed. Recipes are built
 * either from the current config at registration or from an editor payload at runtime. Both paths
 * keep only MATERIALS recipes whose target category is not hidden. Inputs that match no item are
 * dropped, and a recipe must end up with one or two inputs to be kept.
 */
package com.gartafen.reveal.jei;

import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.data.StoryEntry;
import com.gartafen.reveal.network.OpenEditorPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

public record RevealJeiRecipe(
        String id,
        List<List<ItemStack>> inputs,
        String target,
        String targetEntry,
        String targetDisplayName,
        boolean consumeInputs) {

    public static List<RevealJeiRecipe> fromConfig() {
        List<RevealJeiRecipe> recipes = new ArrayList<>();
        RevealConfig.ConfigData config = RevealConfig.current();
        for (RevealConfig.RecipeConfig recipe : config.recipes()) {
            if (recipe.unlockType() != RevealConfig.UnlockType.MATERIALS || config.hidden(recipe.target())) {
                continue;
            }
            List<List<ItemStack>> inputs = new ArrayList<>();
            for (RevealConfig.InputConfig input : recipe.inputs()) {
                // Inputs that resolve to nothing are skipped instead of rejecting the recipe, so a
                // three-input recipe with one unknown item still shows with two inputs.
                List<ItemStack> stacks = stacksFor(input.key());
                if (!stacks.isEmpty()) {
                    inputs.add(stacks);
                }
            }
            // The category only lays out two input slots, so zero or more than two resolved inputs
            // drop the recipe.
            if (inputs.isEmpty() || inputs.size() > 2) {
                continue;
            }
            // An entry target shows the story title, or the raw entry id if the story is missing;
            // a category target shows the config display name.
            String displayName = recipe.targetsEntry()
                    ? StoryDatabase.get(recipe.target(), recipe.targetEntry()).map(StoryEntry::title).orElse(recipe.targetEntry())
                    : config.displayName(recipe.target());
            recipes.add(new RevealJeiRecipe(recipe.stableId(), List.copyOf(inputs), recipe.target(),
                    recipe.targetEntry(), displayName, recipe.consumeInputs()));
        }
        return recipes;
    }

    public static List<RevealJeiRecipe> fromEditorPayload(OpenEditorPayload payload) {
        Map<String, OpenEditorPayload.CategoryPayload> categories = new HashMap<>();
        for (OpenEditorPayload.CategoryPayload category : payload.categories()) {
            // With duplicate category ids, the last one in the payload wins.
            categories.put(category.id(), category);
        }
        Map<String, String> entryTitles = new HashMap<>();
        for (OpenEditorPayload.EntryPayload entry : payload.entries()) {
            entryTitles.put(entry.category() + "/" + entry.entry(), entry.title());
        }

        List<RevealJeiRecipe> recipes = new ArrayList<>();
        for (OpenEditorPayload.RecipePayload recipe : payload.recipes()) {
            if (RevealConfig.UnlockType.fromName(recipe.unlockType()) != RevealConfig.UnlockType.MATERIALS) {
                continue;
            }
            OpenEditorPayload.CategoryPayload category = categories.get(recipe.target());
            // A target missing from the payload's categories is not treated as hidden, and its
            // display name below falls back to the raw target id.
            if (category != null && category.hidden()) {
                continue;
            }
            List<List<ItemStack>> inputs = new ArrayList<>();
            for (String input : recipe.inputs()) {
                List<ItemStack> stacks = stacksFor(input);
                if (!stacks.isEmpty()) {
                    inputs.add(stacks);
                }
            }
            if (inputs.isEmpty() || inputs.size() > 2) {
                continue;
            }
            // Target "ruins" with entry "gate" shows the title stored under "ruins/gate", or
            // "gate" if there is none; with a blank entry it shows the category's display name, or
            // "ruins" when the category is unknown.
            String displayName = recipe.targetEntry().isBlank()
                    ? category == null ? recipe.target() : category.displayName()
                    : entryTitles.getOrDefault(recipe.target() + "/" + recipe.targetEntry(), recipe.targetEntry());
            recipes.add(new RevealJeiRecipe(stableId(recipe.target(), recipe.targetEntry(), recipe.inputs()),
                    List.copyOf(inputs), recipe.target(), recipe.targetEntry(), displayName, recipe.consumeInputs()));
        }
        return recipes;
    }

    /**
     * Target "ruins", entry "gate" and inputs "minecraft:stone" and "#c:ores" give
     * "ruins/gate:minecraft:stone+#c:ores"; a blank entry gives "ruins:minecraft:stone+#c:ores".
     * The raw input strings are used, including those that resolve to nothing.
     */
    private static String stableId(String target, String targetEntry, List<String> inputs) {
        String destination = targetEntry.isBlank() ? target : target + "/" + targetEntry;
        return destination + ":" + String.join("+", inputs);
    }

    /**
     * A leading '#' means a tag, giving one stack per item in it; anything else is a single item
     * id. Null, blank or unparseable text, an unknown item or an absent tag all yield an empty
     * list.
     */
    private static List<ItemStack> stacksFor(String raw) {
        List<ItemStack> stacks = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return stacks;
        }
        String value = raw.trim();
        if (value.startsWith("#")) {
            ResourceLocation tagId = ResourceLocation.tryParse(value.substring(1));
            if (tagId != null) {
                BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tagId)).ifPresent(tag ->
                        tag.forEach(holder -> stacks.add(new ItemStack(holder.value()))));
            }
            return stacks;
        }
        ResourceLocation id = ResourceLocation.tryParse(value);
        if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
            stacks.add(new ItemStack(BuiltInRegistries.ITEM.get(id)));
        }
        return stacks;
    }
}
