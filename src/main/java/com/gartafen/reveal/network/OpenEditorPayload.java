/*
 * Builds and transports a snapshot of all story categories, entries and recipes for an editor
 * screen. from(Collection) turns the stories into sorted entry records, merges the configured
 * categories with fallbacks for any category that only appears on an entry, and numbers the
 * configured recipes by list position. The hand-written codec writes the three lists as
 * count-prefixed sections in a fixed order, and decode must read every field in exactly the order
 * encode writes it, or all later fields shift. Decoded lists, including the nested line and input
 * lists, are immutable copies.
 */
package com.gartafen.reveal.network;

import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Three independent lists that the codec always writes in this order: categories, then entries,
 * then recipes.
 */
public record OpenEditorPayload(List<CategoryPayload> categories, List<EntryPayload> entries,
                                List<RecipePayload> recipes)
        implements CustomPacketPayload {
    public static final Type<OpenEditorPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "open_editor"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenEditorPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, OpenEditorPayload value) {
            // Each section begins with its element count so decode knows how many records to read
            // before the next section starts.
            ByteBufCodecs.VAR_INT.encode(buf, value.categories().size());
            for (CategoryPayload category : value.categories()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, category.id());
                ByteBufCodecs.STRING_UTF8.encode(buf, category.displayName());
                ByteBufCodecs.STRING_UTF8.encode(buf, category.icon());
                ByteBufCodecs.STRING_UTF8.encode(buf, category.strategy());
                // hidden is sent as a VarInt 1 or 0 rather than a BOOL; decode treats any nonzero
                // value as true, so both sides must change together if this encoding changes.
                ByteBufCodecs.VAR_INT.encode(buf, category.hidden() ? 1 : 0);
                ByteBufCodecs.VAR_INT.encode(buf, category.initialUnlocked());
                ByteBufCodecs.VAR_INT.encode(buf, category.experienceReward());
            }
            ByteBufCodecs.VAR_INT.encode(buf, value.entries().size());
            for (EntryPayload entry : value.entries()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.category());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.entry());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.title());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.icon());
                ByteBufCodecs.VAR_INT.encode(buf, entry.weight());
                ByteBufCodecs.VAR_INT.encode(buf, entry.order());
                ByteBufCodecs.VAR_INT.encode(buf, entry.experienceReward());
                // Each entry's lines carry their own count prefix; for example, two lines write 2
                // followed by both strings, which lets decode find where the next entry begins.
                ByteBufCodecs.VAR_INT.encode(buf, entry.lines().size());
                for (String line : entry.lines()) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, line);
                }
            }
            ByteBufCodecs.VAR_INT.encode(buf, value.recipes().size());
            for (RecipePayload recipe : value.recipes()) {
                ByteBufCodecs.VAR_INT.encode(buf, recipe.index());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.target());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.targetEntry());
                // On the wire, consumeInputs and the three string fields come before the inputs
                // list, which is not the record's component order; the input count and input keys
                // are written last.
                ByteBufCodecs.BOOL.encode(buf, recipe.consumeInputs());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.hintVisibility());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.unlockType());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.triggerValue());
                ByteBufCodecs.VAR_INT.encode(buf, recipe.inputs().size());
                for (String input : recipe.inputs()) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, input);
                }
            }
        }

        @Override
        public OpenEditorPayload decode(RegistryFriendlyByteBuf buf) {
            // Decode mirrors encode section by section, reading one count and then that many
            // records.
            int categoryCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<CategoryPayload> categories = new ArrayList<>(categoryCount);
            for (int i = 0; i < categoryCount; i++) {
                String id = ByteBufCodecs.STRING_UTF8.decode(buf);
                String displayName = ByteBufCodecs.STRING_UTF8.decode(buf);
                String icon = ByteBufCodecs.STRING_UTF8.decode(buf);
                String strategy = ByteBufCodecs.STRING_UTF8.decode(buf);
                // Matches the VarInt encoding of hidden, where 0 means false and anything else
                // means true.
                boolean hidden = ByteBufCodecs.VAR_INT.decode(buf) != 0;
                int initialUnlocked = ByteBufCodecs.VAR_INT.decode(buf);
                int experienceReward = ByteBufCodecs.VAR_INT.decode(buf);
                categories.add(new CategoryPayload(id, displayName, icon, strategy, hidden, initialUnlocked, experienceReward));
            }
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            List<EntryPayload> entries = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                String category = ByteBufCodecs.STRING_UTF8.decode(buf);
                String entry = ByteBufCodecs.STRING_UTF8.decode(buf);
                String title = ByteBufCodecs.STRING_UTF8.decode(buf);
                String icon = ByteBufCodecs.STRING_UTF8.decode(buf);
                int weight = ByteBufCodecs.VAR_INT.decode(buf);
                int order = ByteBufCodecs.VAR_INT.decode(buf);
                int experienceReward = ByteBufCodecs.VAR_INT.decode(buf);
                int lineCount = ByteBufCodecs.VAR_INT.decode(buf);
                List<String> lines = new ArrayList<>(lineCount);
                for (int j = 0; j < lineCount; j++) {
                    lines.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                }
                // List.copyOf gives each decoded entry an immutable line list, like the one from()
                // builds on the sending side.
                entries.add(new EntryPayload(category, entry, title, icon, weight, order, experienceReward, List.copyOf(lines)));
            }
            int recipeCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<RecipePayload> recipes = new ArrayList<>(recipeCount);
            for (int i = 0; i < recipeCount; i++) {
                int index = ByteBufCodecs.VAR_INT.decode(buf);
                String target = ByteBufCodecs.STRING_UTF8.decode(buf);
                String targetEntry = ByteBufCodecs.STRING_UTF8.decode(buf);
                boolean consumeInputs = ByteBufCodecs.BOOL.decode(buf);
                String hintVisibility = ByteBufCodecs.STRING_UTF8.decode(buf);
                String unlockType = ByteBufCodecs.STRING_UTF8.decode(buf);
                String triggerValue = ByteBufCodecs.STRING_UTF8.decode(buf);
                int inputCount = ByteBufCodecs.VAR_INT.decode(buf);
                List<String> inputs = new ArrayList<>(inputCount);
                for (int j = 0; j < inputCount; j++) {
                    inputs.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                }
                // Values read in wire order are passed here in the record's component order, with
                // inputs moved to the fourth position.
                recipes.add(new RecipePayload(index, target, targetEntry, List.copyOf(inputs), consumeInputs, hintVisibility, unlockType, triggerValue));
            }
            return new OpenEditorPayload(List.copyOf(categories), List.copyOf(entries), List.copyOf(recipes));
        }
    };

    /**
     * Sorts stories by category, then by order, then by entry id; for example (b,1,x), (a,5,y),
     * (a,2,z) become (a,2,z), (a,5,y), (b,1,x), which is the order the entries list is sent in.
     */
    public static OpenEditorPayload from(Collection<StoryEntry> stories) {
        List<EntryPayload> entries = stories.stream()
                .sorted(Comparator.comparing(StoryEntry::category).thenComparingInt(StoryEntry::order).thenComparing(StoryEntry::entry))
                .map(OpenEditorPayload::from)
                .toList();
        // LinkedHashMap keeps configured categories in the config map's iteration order, then
        // appends fallback categories in the order their first sorted entry appears.
        Map<String, CategoryPayload> categories = new LinkedHashMap<>();
        for (Map.Entry<String, RevealConfig.CategoryConfig> entry : RevealConfig.current().categories().entrySet()) {
            RevealConfig.CategoryConfig config = entry.getValue();
            // The icon is sent as its string form and the unlock strategy as its id string, so the
            // client only receives plain strings and ints.
            categories.put(entry.getKey(), new CategoryPayload(entry.getKey(), config.displayName(), config.icon().toString(), config.unlockStrategy().id(), config.hidden(), config.initialUnlocked(), config.experienceReward()));
        }
        for (EntryPayload entry : entries) {
            // A category that is referenced by an entry but absent from the config gets
            // placeholder values: its id as display name, a paper icon, the pool strategy, not
            // hidden, 0 initial unlocks and an experience reward of -1. Configured categories are
            // never replaced here, because computeIfAbsent skips keys that already exist.
            categories.computeIfAbsent(entry.category(), id -> new CategoryPayload(id, id, "minecraft:paper", "pool", false, 0, -1));
        }
        List<RecipePayload> recipes = new ArrayList<>();
        List<RevealConfig.RecipeConfig> configRecipes = RevealConfig.current().recipes();
        // Each recipe's index is its position in the current config's recipe list, for example 0
        // for the first recipe.
        for (int i = 0; i < configRecipes.size(); i++) {
            RevealConfig.RecipeConfig recipe = configRecipes.get(i);
            // Inputs are reduced to their key strings, so the editor receives only keys and not
            // the full input config.
            recipes.add(new RecipePayload(i, recipe.target(), recipe.targetEntry(), recipe.inputs().stream().map(RevealConfig.InputConfig::key).toList(), recipe.consumeInputs(), recipe.hintVisibility().id(), recipe.unlockType().id(), recipe.triggerValue()));
        }
        // entries comes from Stream.toList and is already unmodifiable, so only the category
        // values and the recipe list are copied here.
        return new OpenEditorPayload(List.copyOf(categories.values()), entries, List.copyOf(recipes));
    }

    /**
     * Only the text of the first page becomes lines; a story with no pages gets an empty line list
     * rather than an error.
     */
    private static EntryPayload from(StoryEntry story) {
        List<String> lines = new ArrayList<>();
        if (!story.pages().isEmpty()) {
            lines.addAll(story.pages().getFirst().text());
        }
        return new EntryPayload(story.category(), story.entry(), story.title(), story.icon().toString(), story.weight(), story.order(), story.experienceReward(), List.copyOf(lines));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Category snapshot; its component order matches the order the codec writes and reads.
     */
    public record CategoryPayload(String id, String displayName, String icon, String strategy, boolean hidden,
                                  int initialUnlocked, int experienceReward) {
    }

    /**
     * Entry snapshot holding only the first page's lines; its component order matches the wire
     * order.
     */
    public record EntryPayload(String category, String entry, String title, String icon, int weight, int order,
                               int experienceReward, List<String> lines) {
    }

    /**
     * Recipe snapshot keyed by its config list position; on the wire, inputs are written after
     * triggerValue, not in this position.
     */
    public record RecipePayload(int index, String target, String targetEntry, List<String> inputs, boolean consumeInputs,
                                String hintVisibility, String unlockType, String triggerValue) {
    }
}
