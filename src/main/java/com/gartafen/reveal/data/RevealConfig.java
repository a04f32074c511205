/*
 * Holds the mod's settings as one ConfigData snapshot in a static field, backed by a
 * pretty-printed JSON file under the game's config directory. load and reloadStrict first make
 * sure the file exists, either by copying an older root-level file or by writing defaults. They
 * then parse it leniently into categories, unlock rules and global options, and upgrade and
 * rewrite files saved in an older layout. The editor methods, setUiStyle and ensureCategories
 * check their input and, when something changes, build a new snapshot from the previous one with
 * one part replaced, assign it and save the whole snapshot at once. Mutators are synchronized on
 * the class, while current() returns the latest snapshot without locking, and most editor failures
 * surface as EditorValidationException carrying a translation key and arguments.
 */
package com.gartafen.reveal.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class RevealConfig {
    /**
     * Written as config_version on every save and stamped into every parsed snapshot;
     * migrateLegacyConfig rewrites any file whose stored version is lower, and files below 5 also
     * get the misc defaults merged in.
     */
    public static final int CURRENT_CONFIG_VERSION = 7;

    /**
     * Both default scales lie inside the 0.85 to 1.70 range that readScale clamps file values to,
     * so a saved default reads back unchanged.
     */
    private static final float DEFAULT_INDEX_TEXT_SCALE = 1.18F;
    private static final float DEFAULT_STORY_TEXT_SCALE = 1.32F;
    /**
     * Used by setUiStyle for null, by parse when ui_style is absent and by UiStyle.fromName for
     * unknown names.
     */
    private static final UiStyle DEFAULT_UI_STYLE = UiStyle.BOOK_CLEAN;

    /** 编辑器校验失败抛出该类型，携带 translation key 和格式化参数。 */
    public static final class EditorValidationException extends IllegalArgumentException {
        private final String key;
        private final Object[] args;

        /**
         * Null args become an empty array so args() never returns null; the key doubles as the
         * exception message.
         */
        private EditorValidationException(String key, Object... args) {
            super(key);
            this.key = key;
            this.args = args == null ? new Object[0] : args;
        }

        public String key() {
            return this.key;
        }

        public Object[] args() {
            return this.args;
        }
    }

    /**
     * Public factory because the constructor is private; callers throw the returned exception
     * themselves, as in throw validationError(key).
     */
    public static EditorValidationException validationError(String key, Object... args) {
        return new EditorValidationException(key, args);
    }
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the saved file readable for hand editing; the same instance reads it
     * back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The live file is config/reveal/reveal.json; LEGACY_PATH is the older location directly under
     * the config directory, which this class only copies from and never writes or deletes.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("reveal");
    private static final Path PATH = CONFIG_DIR.resolve("reveal.json");
    private static final Path LEGACY_PATH = FMLPaths.CONFIGDIR.get().resolve("reveal.json");

    /**
     * Starts as the built-in defaults so current() returns a usable snapshot even before load
     * runs; every change made by this class replaces the whole record rather than editing it.
     */
    private static ConfigData current = defaultConfig();
    /**
     * Raised when the config directory did not exist at load time or a pre-5 file was migrated;
     * lowered only through markDefaultEntriesExported.
     */
    private static boolean exportDefaultEntries;

    private RevealConfig() {}

    /**
     * Not synchronized; it returns whichever snapshot was assigned last. Treat it as read-only,
     * since mutators replace the snapshot instead of editing it.
     */
    public static ConfigData current() {
        return current;
    }

    public static synchronized boolean shouldExportDefaultEntries() {
        return exportDefaultEntries;
    }

    public static synchronized void markDefaultEntriesExported() {
        exportDefaultEntries = false;
    }

    /**
     * Copies every other field from the current snapshot, substitutes the style, with null falling
     * back to DEFAULT_UI_STYLE, and writes the file immediately.
     */
    public static synchronized void setUiStyle(UiStyle uiStyle) {
        current = new ConfigData(
                current.configVersion(),
                current.categories(),
                current.recipes(),
                current.creativeConsumes(),
                current.giveIndexBookOnFirstJoin(),
                current.giveStoryPageOnUnlock(),
                current.revealExperienceReward(),
                current.indexTextScale(),
                current.storyTextScale(),
                uiStyle == null ? DEFAULT_UI_STYLE : uiStyle
        );
        save(current);
    }

    /**
     * Lenient startup load: any failure, from I/O to a malformed value such as a non-boolean flag,
     * is logged and replaces the config with defaults instead of propagating. Nothing is saved in
     * that case, so the unreadable file stays on disk as it was.
     */
    public static synchronized void load() {
        try {
            // Passing true lets this call reset exportDefaultEntries from whether the config
            // directory existed beforehand.
            ensureConfigFile(true);
            try (Reader reader = Files.newBufferedReader(PATH)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                // Gson yields null for an empty file, which is read as an empty object so every
                // option takes its default.
                JsonObject source = root == null ? new JsonObject() : root;
                current = parse(source);
                // Must run after parse, because it upgrades the freshly assigned snapshot and
                // compares against the version stored in the raw JSON rather than the version
                // parse stamps in.
                migrateLegacyConfig(source);
            }
        } catch (Exception ex) {
            LOGGER.warn("Failed to load Reveal config, using defaults", ex);
            current = defaultConfig();
        }
    }

    /**
     * Strict variant for reloads: errors propagate to the caller and the previous snapshot
     * survives, because current is only assigned once parsing succeeds. It does not recompute the
     * export flag from the directory's existence, though a pre-5 file still raises it during
     * migration.
     */
    public static synchronized void reloadStrict() throws IOException {
        ensureConfigFile(false);
        try (Reader reader = Files.newBufferedReader(PATH)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            JsonObject source = root == null ? new JsonObject() : root;
            current = parse(source);
            migrateLegacyConfig(source);
        }
    }

    /**
     * Example: a file with config_version 4 gets the misc category and rules merged, the export
     * flag raised, and is saved at version 7; a file at 6 is only resaved; a file at 7 that still
     * uses the legacy first-join key is resaved so the option is written under its new name.
     */
    private static void migrateLegacyConfig(JsonObject source) {
        int sourceVersion = readConfigVersion(source);
        if (sourceVersion < 5) {
            current = withMiscDefaults(current);
            exportDefaultEntries = true;
        }
        if (source.has("give_reveal_codex_on_first_join") || sourceVersion < CURRENT_CONFIG_VERSION) {
            save(current);
        }
    }

    /**
     * A missing or unreadable version, such as a string or an object, counts as 0, which triggers
     * the full pre-5 migration.
     */
    private static int readConfigVersion(JsonObject source) {
        if (!source.has("config_version")) {
            return 0;
        }
        try {
            return source.get("config_version").getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /**
     * Adds only what is missing: an existing misc category is kept as it is, and a default misc
     * rule is skipped when any rule already has the same trigger, whatever its target. Example: a
     * user rule turning a compass into vanilla_tips blocks the default compass rule for misc.
     */
    private static ConfigData withMiscDefaults(ConfigData config) {
        Map<String, CategoryConfig> categories = new LinkedHashMap<>(config.categories());
        categories.putIfAbsent("misc", defaultMiscCategory());
        List<RecipeConfig> recipes = new ArrayList<>(config.recipes());
        for (RecipeConfig defaultRecipe : defaultMiscRecipes()) {
            if (recipes.stream().noneMatch(recipe -> sameTrigger(recipe, defaultRecipe))) {
                recipes.add(defaultRecipe);
            }
        }
        return new ConfigData(
                CURRENT_CONFIG_VERSION,
                categories,
                List.copyOf(recipes),
                config.creativeConsumes(),
                config.giveIndexBookOnFirstJoin(),
                config.giveStoryPageOnUnlock(),
                config.revealExperienceReward(),
                config.indexTextScale(),
                config.storyTextScale(),
                config.uiStyle()
        );
    }

    /**
     * The first-install test looks at the directory, not the file, so deleting only reveal.json
     * later does not count as a fresh install. When the file is missing, an existing legacy file
     * is copied into place; otherwise the defaults are written so the following read normally
     * finds a file.
     */
    private static void ensureConfigFile(boolean allowDefaultExport) throws IOException {
        boolean firstInstall = Files.notExists(CONFIG_DIR);
        if (allowDefaultExport) {
            exportDefaultEntries = firstInstall;
        }
        Files.createDirectories(CONFIG_DIR);
        if (Files.notExists(PATH)) {
            if (Files.exists(LEGACY_PATH)) {
                Files.copy(LEGACY_PATH, PATH, StandardCopyOption.REPLACE_EXISTING);
            } else {
                save(defaultConfig());
            }
        }
    }

    /**
     * Registers categories the caller knows of but the config lacks, with the id as display name,
     * a paper icon, the pool strategy, not hidden, nothing unlocked at start and reward -1. Null,
     * blank and already present names are ignored, ids are not passed through sanitizeCategoryId,
     * and the file is written only if something was added.
     */
    public static synchronized void ensureCategories(Collection<String> categories) {
        boolean changed = false;
        Map<String, CategoryConfig> merged = new LinkedHashMap<>(current.categories());
        for (String category : categories) {
            if (category != null && !category.isBlank() && !merged.containsKey(category)) {
                merged.put(category, new CategoryConfig(
                        category,
                        ResourceLocation.withDefaultNamespace("paper"),
                        UnlockStrategy.POOL,
                        false,
                        0,
                        -1
                ));
                changed = true;
            }
        }
        if (changed) {
            current = new ConfigData(
                    current.configVersion(),
                    new LinkedHashMap<>(merged),
                    current.recipes(),
                    current.creativeConsumes(),
                    current.giveIndexBookOnFirstJoin(),
                    current.giveStoryPageOnUnlock(),
                    current.revealExperienceReward(),
                    current.indexTextScale(),
                    current.storyTextScale(),
                    current.uiStyle()
            );
            save(current);
        }
    }

    /**
     * Creates or overwrites a category from editor fields. Checks run in order: id shape,
     * non-blank name, non-negative initial count, the hidden rule, icon item, then strategy;
     * nothing changes unless all of them pass.
     */
    public static synchronized void saveEditorCategory(String id, String displayName, String icon,
                                                       String strategy, boolean hidden, int initialUnlocked,
                                                       int experienceReward) {
        // A bad id throws a plain IllegalArgumentException from sanitizeCategoryId, not an
        // EditorValidationException, so it carries no translation key.
        String safeId = sanitizeCategoryId(id);
        if (displayName == null || displayName.isBlank()) {
            throw validationError("message.reveal.editor_validation.empty_category_name");
        }
        if (initialUnlocked < 0) {
            throw validationError("message.reveal.editor_validation.bad_initial");
        }
        if (hidden && initialUnlocked > 0) {
            // 验证：隐藏词典不能开局解锁词条
            throw validationError("message.reveal.editor_validation.hidden_initial_unlock");
        }
        ResourceLocation parsedIcon = parseEditorItem(icon);
        UnlockStrategy unlockStrategy = parseEditorStrategy(strategy);
        // experienceReward is stored as given here; parseCategories raises anything below -1 to -1
        // when the file is next read.
        CategoryConfig config = new CategoryConfig(
                displayName.trim(),
                parsedIcon,
                unlockStrategy,
                hidden,
                initialUnlocked,
                experienceReward
        );
        Map<String, CategoryConfig> categories = new LinkedHashMap<>(current.categories());
        // Replacing an existing key keeps its position in the LinkedHashMap, so an edited category
        // stays in place while a new one goes last.
        categories.put(safeId, config);
        current = new ConfigData(
                current.configVersion(),
                categories,
                current.recipes(),
                current.creativeConsumes(),
                current.giveIndexBookOnFirstJoin(),
                current.giveStoryPageOnUnlock(),
                current.revealExperienceReward(),
                current.indexTextScale(),
                current.storyTextScale(),
                current.uiStyle()
        );
        save(current);
    }

    /**
     * Removes the category and every rule targeting it; rules pointing at the id are dropped even
     * when the category itself was already absent. Returns whether anything changed, and saves
     * only then.
     */
    public static synchronized boolean deleteEditorCategory(String id) {
        String safeId = sanitizeCategoryId(id);
        Map<String, CategoryConfig> categories = new LinkedHashMap<>(current.categories());
        boolean removed = categories.remove(safeId) != null;
        List<RecipeConfig> recipes = current.recipes().stream()
                .filter(recipe -> !recipe.target().equals(safeId))
                .toList();
        boolean removedRecipes = recipes.size() != current.recipes().size();
        if (removed || removedRecipes) {
            current = new ConfigData(
                    current.configVersion(),
                    categories,
                    List.copyOf(recipes),
                    current.creativeConsumes(),
                    current.giveIndexBookOnFirstJoin(),
                    current.giveStoryPageOnUnlock(),
                    current.revealExperienceReward(),
                    current.indexTextScale(),
                    current.storyTextScale(),
                    current.uiStyle()
            );
            save(current);
        }
        return removed || removedRecipes;
    }

    /**
     * index selects the rule being edited; a value outside 0 to size-1, such as -1, appends a new
     * rule instead.
     */
    public static synchronized void saveEditorRecipe(int index, String target, String targetEntry,
                                                     List<String> rawInputs, boolean consumeInputs,
                                                     String hintVisibility, String unlockType, String triggerValue) {
        String safeTarget = sanitizeCategoryId(target);
        if (!current.categories().containsKey(safeTarget)) {
            throw validationError("message.reveal.editor_validation.missing_category", safeTarget);
        }
        String safeTargetEntry = targetEntry == null || targetEntry.isBlank()
                ? ""
                : sanitizeEntryId(targetEntry);
        // A named entry must resolve in StoryDatabase for this category; an empty entry means the
        // rule targets the category as a whole.
        if (!safeTargetEntry.isEmpty() && StoryDatabase.get(safeTarget, safeTargetEntry).isEmpty()) {
            throw validationError("message.reveal.editor_validation.missing_entry", safeTarget, safeTargetEntry);
        }
        // Unknown or null type names fall back to MATERIALS, so such a request is validated as a
        // materials rule.
        UnlockType type = UnlockType.fromName(unlockType);
        // Inputs are trimmed and nulls and blanks dropped before counting, so a list holding a
        // padded paper id and a blank string counts as one input.
        List<String> cleanedInputs = rawInputs == null ? List.of() : rawInputs.stream()
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(value -> !value.isBlank())
                .toList();
        if (type == UnlockType.MATERIALS && cleanedInputs.isEmpty()) {
            throw validationError("message.reveal.editor_validation.empty_recipe_input");
        }
        if (type == UnlockType.MATERIALS && cleanedInputs.size() > 2) {
            throw validationError("message.reveal.editor_validation.too_many_recipe_inputs");
        }
        // Only materials rules keep inputs and only other types keep a trigger, so switching type
        // in the editor discards the other half.
        List<InputConfig> inputs = type == UnlockType.MATERIALS
                ? cleanedInputs.stream().map(RevealConfig::parseEditorInput).toList()
                : List.of();
        String safeTriggerValue = type == UnlockType.MATERIALS
                ? ""
                : validateTriggerValue(type, triggerValue);
        RecipeConfig recipe = new RecipeConfig(
                List.copyOf(inputs),
                safeTarget,
                safeTargetEntry,
                consumeInputs,
                HintVisibility.fromName(hintVisibility),
                type,
                safeTriggerValue
        );
        List<RecipeConfig> recipes = new ArrayList<>(current.recipes());
        // Skipping i == index lets a rule be saved over itself; any other rule with the same
        // trigger is rejected, even one with a different target. Example: with paper to
        // vanilla_tips at index 0, adding paper to misc at index -1 fails and names
        // vanilla_tips/minecraft_paper.
        for (int i = 0; i < recipes.size(); i++) {
            if (i != index && sameTrigger(recipes.get(i), recipe)) {
                throw validationError("message.reveal.editor_validation.duplicate_recipe", recipes.get(i).stableId());
            }
        }
        if (index >= 0 && index < recipes.size()) {
            recipes.set(index, recipe);
        } else {
            recipes.add(recipe);
        }
        current = new ConfigData(
                current.configVersion(),
                current.categories(),
                List.copyOf(recipes),
                current.creativeConsumes(),
                current.giveIndexBookOnFirstJoin(),
                current.giveStoryPageOnUnlock(),
                current.revealExperienceReward(),
                current.indexTextScale(),
                current.storyTextScale(),
                current.uiStyle()
        );
        save(current);
    }

    /**
     * Normalizes the trigger to a full resource id, so zombie becomes minecraft:zombie. Only
     * kill_entity triggers are checked against a registry, the entity types; advancement and biome
     * ids need only be well formed.
     */
    private static String validateTriggerValue(UnlockType type, String raw) {
        String value = raw == null ? "" : raw.trim();
        try {
            ResourceLocation id = ResourceLocation.parse(value);
            if (type == UnlockType.KILL_ENTITY && !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                throw validationError("message.reveal.editor_validation.bad_trigger_value", value);
            }
            return id.toString();
        } catch (EditorValidationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw validationError("message.reveal.editor_validation.bad_trigger_value", value);
        }
    }

    /**
     * Out-of-range indexes return false and leave both memory and file untouched.
     */
    public static synchronized boolean deleteEditorRecipe(int index) {
        List<RecipeConfig> recipes = new ArrayList<>(current.recipes());
        if (index >= 0 && index < recipes.size()) {
            recipes.remove(index);
            current = new ConfigData(
                    current.configVersion(),
                    current.categories(),
                    List.copyOf(recipes),
                    current.creativeConsumes(),
                    current.giveIndexBookOnFirstJoin(),
                    current.giveStoryPageOnUnlock(),
                    current.revealExperienceReward(),
                    current.indexTextScale(),
                    current.storyTextScale(),
                    current.uiStyle()
            );
            save(current);
            return true;
        }
        return false;
    }

    /**
     * A leading # selects a tag, which the item registry must report; otherwise the text must name
     * a registered item. Malformed ids also end up as bad_recipe_input with the raw text.
     */
    private static InputConfig parseEditorInput(String raw) {
        try {
            if (raw.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.parse(raw.substring(1));
                if (BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tag)).isEmpty()) {
                    throw validationError("message.reveal.editor_validation.bad_recipe_input", raw);
                }
                return InputConfig.tag(tag);
            }
            ResourceLocation item = ResourceLocation.parse(raw);
            if (!BuiltInRegistries.ITEM.containsKey(item)) {
                throw validationError("message.reveal.editor_validation.bad_recipe_input", raw);
            }
            return InputConfig.item(item);
        } catch (EditorValidationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw validationError("message.reveal.editor_validation.bad_recipe_input", raw);
        }
    }

    /**
     * Null is parsed as the empty string and input is trimmed; the error argument is the raw value
     * as it was passed in.
     */
    private static ResourceLocation parseEditorItem(String raw) {
        try {
            ResourceLocation item = ResourceLocation.parse(raw == null ? "" : raw.trim());
            if (!BuiltInRegistries.ITEM.containsKey(item)) {
                throw validationError("message.reveal.editor_validation.bad_item", raw);
            }
            return item;
        } catch (EditorValidationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw validationError("message.reveal.editor_validation.bad_item", raw);
        }
    }

    /**
     * Stricter than UnlockStrategy.fromName: input is lowercased and trimmed, and unknown names
     * are rejected instead of becoming POOL.
     */
    private static UnlockStrategy parseEditorStrategy(String raw) {
        String normalized = raw == null ? "" : raw.toLowerCase(Locale.ROOT).trim();
        for (UnlockStrategy strategy : UnlockStrategy.values()) {
            if (strategy.id().equals(normalized)) {
                return strategy;
            }
        }
        throw validationError("message.reveal.editor_validation.bad_strategy", raw);
    }

    /**
     * Effectively accepts one or more of a-z, 0-9, underscore, dot and hyphen, with no two dots in
     * a row; the slash the pattern allows is refused by the contains check. Example: world_rumors
     * passes, while Misc, a/b and a..b fail.
     */
    private static String sanitizeCategoryId(String value) {
        String cleaned = value == null ? "" : value.trim();
        if (!cleaned.matches("[a-z0-9_./-]+") || cleaned.contains("..") || cleaned.contains("/") || cleaned.contains("\\")) {
            throw new IllegalArgumentException("Invalid Reveal category: " + value);
        }
        return cleaned;
    }

    /**
     * Same characters as category ids minus the slash; a run of dots is not refused here. Failures
     * map to bad_entry_id.
     */
    private static String sanitizeEntryId(String value) {
        String cleaned = value == null ? "" : value.trim();
        if (!cleaned.matches("[a-z0-9_.-]+")) {
            throw validationError("message.reveal.editor_validation.bad_entry_id");
        }
        return cleaned;
    }

    /**
     * Lenient toward missing keys, each of which has a default, but a present value of the wrong
     * type throws and is left to the caller. The version is always stamped as current; the stored
     * one is read separately by readConfigVersion.
     */
    private static ConfigData parse(JsonObject root) {
        Map<String, CategoryConfig> categories = parseCategories(root);
        List<RecipeConfig> recipes = parseRecipes(root);
        boolean creativeConsumes = root.has("creative_consumes") && root.get("creative_consumes").getAsBoolean();
        // An older config holds the option only under its legacy key.
        String giveIndexKey = root.has("give_index_book_on_first_join") ? "give_index_book_on_first_join" : "give_reveal_codex_on_first_join";
        // Absent means true, so the index book is given by default.
        boolean giveIndex = !root.has(giveIndexKey) || root.get(giveIndexKey).getAsBoolean();
        boolean giveStoryPage = root.has("give_story_page_on_unlock") && root.get("give_story_page_on_unlock").getAsBoolean();
        // Defaults to 5 and is raised to at least 0.
        int revealExperienceReward = root.has("reveal_experience_reward")
                ? Math.max(0, root.get("reveal_experience_reward").getAsInt())
                : 5;
        float indexTextScale = readScale(root, "index_text_scale", DEFAULT_INDEX_TEXT_SCALE);
        float storyTextScale = readScale(root, "story_text_scale", DEFAULT_STORY_TEXT_SCALE);
        UiStyle uiStyle = root.has("ui_style")
                ? UiStyle.fromName(root.get("ui_style").getAsString())
                : DEFAULT_UI_STYLE;
        return new ConfigData(
                CURRENT_CONFIG_VERSION,
                categories,
                List.copyOf(recipes),
                creativeConsumes,
                giveIndex,
                giveStoryPage,
                revealExperienceReward,
                indexTextScale,
                storyTextScale,
                uiStyle
        );
    }

    /**
     * Clamps to 0.85 to 1.70: 2.0 becomes 1.70 and 0.5 becomes 0.85; a non-numeric value logs a
     * warning and yields the fallback.
     */
    private static float readScale(JsonObject root, String key, float fallback) {
        if (!root.has(key)) {
            return fallback;
        }
        try {
            float value = root.get(key).getAsFloat();
            return Math.max(0.85F, Math.min(1.70F, value));
        } catch (RuntimeException ex) {
            LOGGER.warn("Invalid Reveal scale value for {}: {}", key, root.get(key), ex);
            return fallback;
        }
    }

    /**
     * Keeps file order. A category whose value is not an object is read as an empty object,
     * getting its key as display name and every other default; keys are taken as written without
     * id checks.
     */
    private static Map<String, CategoryConfig> parseCategories(JsonObject root) {
        Map<String, CategoryConfig> categories = new LinkedHashMap<>();
        if (!root.has("categories") || !root.get("categories").isJsonObject()) {
            return categories;
        }
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("categories").entrySet()) {
            JsonObject object = entry.getValue().isJsonObject() ? entry.getValue().getAsJsonObject() : new JsonObject();
            String display = object.has("display_name") ? object.get("display_name").getAsString() : entry.getKey();
            ResourceLocation icon = parseLocation(object, "icon", ResourceLocation.withDefaultNamespace("paper"), "category icon " + entry.getKey());
            UnlockStrategy strategy = object.has("unlock_strategy")
                    ? UnlockStrategy.fromName(object.get("unlock_strategy").getAsString())
                    : UnlockStrategy.POOL;
            boolean hidden = object.has("hidden") && object.get("hidden").getAsBoolean();
            int initialUnlocked = object.has("initial_unlocked")
                    ? Math.max(0, object.get("initial_unlocked").getAsInt())
                    : 0;
            // -1 is both the floor and the default, so -5 becomes -1.
            int experienceReward = object.has("experience_reward")
                    ? Math.max(-1, object.get("experience_reward").getAsInt())
                    : -1;
            categories.put(entry.getKey(), new CategoryConfig(display, icon, strategy, hidden, initialUnlocked, experienceReward));
        }
        return categories;
    }

    /**
     * Rules are skipped with a warning when they are not objects, have no target, are materials
     * rules without an inputs array, or end with an invalid condition; one bad rule never aborts
     * the rest.
     */
    private static List<RecipeConfig> parseRecipes(JsonObject root) {
        List<RecipeConfig> recipes = new ArrayList<>();
        if (!root.has("recipes") || !root.get("recipes").isJsonArray()) {
            return recipes;
        }
        for (JsonElement element : root.getAsJsonArray("recipes")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            // Type defaults to materials, and unknown names also map there through fromName.
            UnlockType type = object.has("type") ? UnlockType.fromName(object.get("type").getAsString()) : UnlockType.MATERIALS;
            if (!object.has("target")) {
                LOGGER.warn("Skipping Reveal unlock rule without target: {}", object);
                continue;
            }
            if (type == UnlockType.MATERIALS && (!object.has("inputs") || !object.get("inputs").isJsonArray())) {
                LOGGER.warn("Skipping Reveal recipe with non-array inputs: {}", object);
                continue;
            }
            List<InputConfig> inputs = new ArrayList<>();
            if (object.has("inputs") && object.get("inputs").isJsonArray()) {
                for (JsonElement inputElement : object.getAsJsonArray("inputs")) {
                    parseInput(inputElement).ifPresent(inputs::add);
                }
            }
            String triggerValue = object.has("trigger") ? object.get("trigger").getAsString().trim() : "";
            // Materials rules need one or two inputs after bad entries are dropped: three items
            // are skipped, while two of which one fails to parse leave a valid one-input rule.
            // Other types need a non-blank trigger, which is not checked against any registry
            // here.
            boolean validCondition = type == UnlockType.MATERIALS
                    ? !inputs.isEmpty() && inputs.size() <= 2
                    : !triggerValue.isBlank();
            if (!validCondition) {
                LOGGER.warn("Skipping invalid Reveal unlock rule: {}", object);
                continue;
            }
            String targetEntry = object.has("target_entry") ? object.get("target_entry").getAsString().trim() : "";
            // Absent means inputs are consumed.
            boolean consumeInputs = !object.has("consume_inputs") || object.get("consume_inputs").getAsBoolean();
            HintVisibility hintVisibility = object.has("hint_visibility")
                    ? HintVisibility.fromName(object.get("hint_visibility").getAsString())
                    : HintVisibility.AUTO;
            recipes.add(new RecipeConfig(List.copyOf(inputs), object.get("target").getAsString(), targetEntry, consumeInputs, hintVisibility, type, triggerValue));
        }
        return recipes;
    }

    /**
     * When an object has both keys, item wins and tag is ignored.
     */
    private static Optional<InputConfig> parseInput(JsonElement inputElement) {
        if (!inputElement.isJsonObject()) {
            LOGGER.warn("Skipping invalid Reveal recipe input: {}", inputElement);
            return Optional.empty();
        }
        JsonObject object = inputElement.getAsJsonObject();
        if (object.has("item")) {
            ResourceLocation item = parseLocation(object, "item", null, "recipe item");
            return item == null ? Optional.empty() : Optional.of(InputConfig.item(item));
        }
        if (object.has("tag")) {
            ResourceLocation tag = parseLocation(object, "tag", null, "recipe tag");
            return tag == null ? Optional.empty() : Optional.of(InputConfig.tag(tag));
        }
        LOGGER.warn("Skipping Reveal recipe input without item or tag: {}", inputElement);
        return Optional.empty();
    }

    /**
     * Falls back on a missing or malformed value, logging the latter with its context.
     */
    private static ResourceLocation parseLocation(JsonObject object, String key, ResourceLocation fallback, String context) {
        if (!object.has(key)) {
            return fallback;
        }
        try {
            return ResourceLocation.parse(object.get(key).getAsString());
        } catch (RuntimeException ex) {
            LOGGER.warn("Invalid Reveal {}: {}", context, object.get(key), ex);
            return fallback;
        }
    }

    /**
     * Serializes the entire snapshot and overwrites the file in place. I/O errors are logged and
     * swallowed, so editor methods still update memory when the write fails.
     */
    private static void save(ConfigData config) {
        try {
            Files.createDirectories(PATH.getParent());
            JsonObject root = new JsonObject();
            // Always the current version, whatever config.configVersion() holds, because the
            // layout written below is the current one.
            root.addProperty("config_version", CURRENT_CONFIG_VERSION);

            JsonObject categories = new JsonObject();
            for (Map.Entry<String, CategoryConfig> entry : config.categories().entrySet()) {
                JsonObject category = new JsonObject();
                category.addProperty("display_name", entry.getValue().displayName());
                category.addProperty("icon", entry.getValue().icon().toString());
                category.addProperty("unlock_strategy", entry.getValue().unlockStrategy().id());
                category.addProperty("hidden", entry.getValue().hidden());
                category.addProperty("initial_unlocked", entry.getValue().initialUnlocked());
                category.addProperty("experience_reward", entry.getValue().experienceReward());
                categories.add(entry.getKey(), category);
            }
            root.add("categories", categories);

            JsonArray recipes = new JsonArray();
            for (RecipeConfig recipe : config.recipes()) {
                JsonObject recipeObject = new JsonObject();
                recipeObject.addProperty("type", recipe.unlockType().id());
                JsonArray inputs = new JsonArray();
                for (InputConfig input : recipe.inputs()) {
                    JsonObject inputObject = new JsonObject();
                    if (input.isTag()) {
                        inputObject.addProperty("tag", input.tag().toString());
                    } else {
                        inputObject.addProperty("item", input.item().toString());
                    }
                    inputs.add(inputObject);
                }
                // An inputs array is always written, empty for non-material rules built in the
                // editor, so every rule has the same shape.
                recipeObject.add("inputs", inputs);
                if (recipe.unlockType() != UnlockType.MATERIALS) {
                    recipeObject.addProperty("trigger", recipe.triggerValue());
                }
                recipeObject.addProperty("target", recipe.target());
                if (recipe.targetsEntry()) {
                    recipeObject.addProperty("target_entry", recipe.targetEntry());
                }
                recipeObject.addProperty("consume_inputs", recipe.consumeInputs());
                recipeObject.addProperty("hint_visibility", recipe.hintVisibility().id());
                recipes.add(recipeObject);
            }
            root.add("recipes", recipes);
            root.addProperty("creative_consumes", config.creativeConsumes());
            // Only the new key is written, which is how a legacy first-join key disappears once
            // migration resaves.
            root.addProperty("give_index_book_on_first_join", config.giveIndexBookOnFirstJoin());
            root.addProperty("give_story_page_on_unlock", config.giveStoryPageOnUnlock());
            root.addProperty("reveal_experience_reward", config.revealExperienceReward());
            root.addProperty("index_text_scale", config.indexTextScale());
            root.addProperty("story_text_scale", config.storyTextScale());
            root.addProperty("ui_style", config.uiStyle().id());

            try (Writer writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException ex) {
            LOGGER.warn("Failed to save Reveal config", ex);
        }
    }

    /**
     * Defaults: creative mode does not consume inputs, the index book is given on first join, no
     * story page on unlock, reward 5.
     */
    private static ConfigData defaultConfig() {
        return new ConfigData(
                CURRENT_CONFIG_VERSION,
                defaultCategories(),
                defaultRecipes(),
                false,
                true,
                false,
                5,
                DEFAULT_INDEX_TEXT_SCALE,
                DEFAULT_STORY_TEXT_SCALE,
                DEFAULT_UI_STYLE
        );
    }

    /**
     * Eight categories in fixed order; vanilla_tips starts with 3 entries unlocked and
     * creeper_secret is the only hidden one.
     */
    private static Map<String, CategoryConfig> defaultCategories() {
        Map<String, CategoryConfig> categories = new LinkedHashMap<>();
        categories.put("vanilla_tips", new CategoryConfig("Vanilla Tips", ResourceLocation.withDefaultNamespace("paper"), UnlockStrategy.POOL, false, 3, -1));
        categories.put("omitted_note", new CategoryConfig("Omitted Notes", ResourceLocation.withDefaultNamespace("writable_book"), UnlockStrategy.POOL, false, 0, -1));
        categories.put("unknown_language", new CategoryConfig("Unknown Language", ResourceLocation.withDefaultNamespace("glow_ink_sac"), UnlockStrategy.POOL, false, 0, -1));
        categories.put("whisper", new CategoryConfig("Whispers", ResourceLocation.withDefaultNamespace("amethyst_shard"), UnlockStrategy.RANDOM, false, 0, 8));
        categories.put("creeper_secret", new CategoryConfig("Creeper Secrets", ResourceLocation.withDefaultNamespace("music_disc_13"), UnlockStrategy.RANDOM, true, 0, 12));
        categories.put("survival_notes", new CategoryConfig("Survival Notes", ResourceLocation.withDefaultNamespace("iron_pickaxe"), UnlockStrategy.POOL, false, 0, -1));
        categories.put("world_rumors", new CategoryConfig("World Rumors", ResourceLocation.withDefaultNamespace("filled_map"), UnlockStrategy.RANDOM, false, 0, 10));
        categories.put("misc", defaultMiscCategory());
        return categories;
    }

    private static CategoryConfig defaultMiscCategory() {
        return new CategoryConfig("杂项", ResourceLocation.withDefaultNamespace("chest"), UnlockStrategy.POOL, false, 0, -1);
    }

    /**
     * Ten rules in total; the last three come from defaultMiscRecipes so migration and fresh
     * installs share one definition. Each call there builds a new three-item list, so the indexes
     * used must stay within 0 to 2.
     */
    private static List<RecipeConfig> defaultRecipes() {
        return List.of(
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("paper"))), "vanilla_tips"),
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("crying_obsidian")), InputConfig.item(ResourceLocation.withDefaultNamespace("ink_sac"))), "omitted_note"),
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("book")), InputConfig.item(ResourceLocation.withDefaultNamespace("glow_ink_sac"))), "unknown_language"),
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("amethyst_shard")), InputConfig.item(ResourceLocation.withDefaultNamespace("ink_sac"))), "whisper"),
                new RecipeConfig(List.of(InputConfig.tag(ResourceLocation.withDefaultNamespace("creeper_drop_music_discs"))), "creeper_secret"),
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("iron_pickaxe")), InputConfig.item(ResourceLocation.withDefaultNamespace("bread"))), "survival_notes"),
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("filled_map")), InputConfig.item(ResourceLocation.withDefaultNamespace("echo_shard"))), "world_rumors"),
                defaultMiscRecipes().get(0),
                defaultMiscRecipes().get(1),
                defaultMiscRecipes().get(2)
        );
    }

    /**
     * Each misc rule targets a named entry in misc and, unlike the other defaults, does not
     * consume its item.
     */
    private static List<RecipeConfig> defaultMiscRecipes() {
        return List.of(
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("compass"))), "misc", "compass", false),
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("clock"))), "misc", "clock", false),
                new RecipeConfig(List.of(InputConfig.item(ResourceLocation.withDefaultNamespace("name_tag"))), "misc", "name_tag", false)
        );
    }

    /**
     * Decides whether two rules fire on the same condition, ignoring target, entry and options.
     * Non-material types compare trigger text exactly, so a file trigger zombie differs from an
     * editor-normalized minecraft:zombie. Materials compare sorted input keys, so crying_obsidian
     * with ink_sac equals ink_sac with crying_obsidian, while one paper and two papers differ.
     */
    private static boolean sameTrigger(RecipeConfig left, RecipeConfig right) {
        if (left.unlockType() != right.unlockType()) {
            return false;
        }
        if (left.unlockType() != UnlockType.MATERIALS) {
            return left.triggerValue().equals(right.triggerValue());
        }
        if (left.inputs().size() != right.inputs().size()) {
            return false;
        }
        List<String> l = left.inputs().stream().map(InputConfig::key).sorted().toList();
        List<String> r = right.inputs().stream().map(InputConfig::key).sorted().toList();
        return l.equals(r);
    }

    /**
     * Snapshot of the whole config; the lookup helpers return fallbacks for unknown category ids
     * instead of failing.
     */
    public record ConfigData(int configVersion, Map<String, CategoryConfig> categories, List<RecipeConfig> recipes,
                             boolean creativeConsumes, boolean giveIndexBookOnFirstJoin,
                             boolean giveStoryPageOnUnlock, int revealExperienceReward, float indexTextScale,
                             float storyTextScale,
                             UiStyle uiStyle) {

        /**
         * Falls back to the id itself when the category is unknown or its name is blank.
         */
        public String displayName(String category) {
            CategoryConfig config = categories.get(category);
            return config == null || config.displayName().isBlank() ? category : config.displayName();
        }

        public ResourceLocation icon(String category) {
            CategoryConfig config = categories.get(category);
            return config == null ? ResourceLocation.withDefaultNamespace("paper") : config.icon();
        }

        public boolean hasCategory(String category) {
            return categories.containsKey(category);
        }

        public UnlockStrategy unlockStrategy(String category) {
            CategoryConfig config = categories.get(category);
            return config == null ? UnlockStrategy.POOL : config.unlockStrategy();
        }

        public boolean hidden(String category) {
            CategoryConfig config = categories.get(category);
            return config != null && config.hidden();
        }

        public int initialUnlocked(String category) {
            CategoryConfig config = categories.get(category);
            return config == null ? 0 : config.initialUnlocked();
        }
    }

    /**
     * One category's settings, stored in the file under its id as the key.
     */
    public record CategoryConfig(String displayName, ResourceLocation icon, UnlockStrategy unlockStrategy, boolean hidden,
                                 int initialUnlocked, int experienceReward) {
    }

    /**
     * The ids are the strings written to the file, so renaming one makes existing files fall back
     * to POOL on load.
     */
    public enum UnlockStrategy {
        ORDERED("ordered"),
        RANDOM("random"),
        POOL("pool");

        private final String id;

        UnlockStrategy(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        /**
         * Lowercases but does not trim, unlike the editor's parser; unknown or null names give
         * POOL.
         */
        public static UnlockStrategy fromName(String name) {
            String normalized = name == null ? "" : name.toLowerCase(Locale.ROOT);
            for (UnlockStrategy strategy : values()) {
                if (strategy.id.equals(normalized)) {
                    return strategy;
                }
            }
            return POOL;
        }
    }

    public enum UiStyle {
        BOOK_CLEAN("book_clean"),
        BOOK_OLD("book_old");

        private final String id;

        UiStyle(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        /**
         * Toggles between the two styles.
         */
        public UiStyle next() {
            return this == BOOK_CLEAN ? BOOK_OLD : BOOK_CLEAN;
        }

        public static UiStyle fromName(String name) {
            String normalized = name == null ? "" : name.toLowerCase(Locale.ROOT);
            for (UiStyle style : values()) {
                if (style.id.equals(normalized)) {
                    return style;
                }
            }
            return DEFAULT_UI_STYLE;
        }
    }

    public enum HintVisibility {
        AUTO("auto"),
        CATEGORY("category"),
        ENTRY("entry"),
        HIDDEN("hidden");

        private final String id;

        HintVisibility(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        /**
         * Cycles in declaration order, AUTO, CATEGORY, ENTRY, HIDDEN and back to AUTO; saved files
         * store ids, so reordering constants changes only the cycle.
         */
        public HintVisibility next() {
            HintVisibility[] values = values();
            return values[(this.ordinal() + 1) % values.length];
        }

        public static HintVisibility fromName(String name) {
            String normalized = name == null ? "" : name.toLowerCase(Locale.ROOT);
            for (HintVisibility visibility : values()) {
                if (visibility.id.equals(normalized)) {
                    return visibility;
                }
            }
            return AUTO;
        }
    }

    public enum UnlockType {
        MATERIALS("materials"),
        KILL_ENTITY("kill_entity"),
        ADVANCEMENT("advancement"),
        ENTER_BIOME("enter_biome");

        private final String id;

        UnlockType(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        /**
         * Cycles MATERIALS, KILL_ENTITY, ADVANCEMENT, ENTER_BIOME and back to MATERIALS.
         */
        public UnlockType next() {
            UnlockType[] values = values();
            return values[(this.ordinal() + 1) % values.length];
        }

        /**
         * Unlike the other enum parsers this one also trims; unknown and null names give
         * MATERIALS.
         */
        public static UnlockType fromName(String name) {
            String normalized = name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
            for (UnlockType type : values()) {
                if (type.id.equals(normalized)) {
                    return type;
                }
            }
            return MATERIALS;
        }
    }

    public record RecipeConfig(List<InputConfig> inputs, String target, String targetEntry, boolean consumeInputs,
                               HintVisibility hintVisibility, UnlockType unlockType, String triggerValue) {
        /**
         * Shorthand for a default materials rule: no entry, inputs consumed, AUTO hints.
         */
        public RecipeConfig(List<InputConfig> inputs, String target) {
            this(inputs, target, "", true, HintVisibility.AUTO, UnlockType.MATERIALS, "");
        }

        public RecipeConfig(List<InputConfig> inputs, String target, String targetEntry, boolean consumeInputs) {
            this(inputs, target, targetEntry, consumeInputs, HintVisibility.AUTO, UnlockType.MATERIALS, "");
        }

        public RecipeConfig(List<InputConfig> inputs, String target, String targetEntry, boolean consumeInputs, HintVisibility hintVisibility) {
            this(inputs, target, targetEntry, consumeInputs, hintVisibility, UnlockType.MATERIALS, "");
        }

        /**
         * Normalizes every record, including ones built by the shorthand constructors: inputs
         * become an unmodifiable copy, so a null list or element throws; target must not be null;
         * and null entry, visibility, type or trigger get empty or default values.
         */
        public RecipeConfig {
            inputs = List.copyOf(inputs);
            target = Objects.requireNonNull(target);
            targetEntry = targetEntry == null ? "" : targetEntry;
            hintVisibility = hintVisibility == null ? HintVisibility.AUTO : hintVisibility;
            unlockType = unlockType == null ? UnlockType.MATERIALS : unlockType;
            triggerValue = triggerValue == null ? "" : triggerValue;
        }

        public boolean targetsEntry() {
            return !targetEntry.isBlank();
        }

        /**
         * CATEGORY always shows on the category page, AUTO only when the rule has no target entry,
         * and HIDDEN never does.
         */
        public boolean showsOnCategory() {
            return this.hintVisibility == HintVisibility.CATEGORY || this.hintVisibility == HintVisibility.AUTO && !targetsEntry();
        }

        /**
         * Needs a target entry plus ENTRY or AUTO visibility, so CATEGORY with an entry shows on
         * the category page only.
         */
        public boolean showsOnEntry() {
            return targetsEntry() && (this.hintVisibility == HintVisibility.ENTRY || this.hintVisibility == HintVisibility.AUTO);
        }

        /**
         * Joins destination and condition with sorted inputs, so input order does not change the
         * id. Examples: omitted_note/minecraft_crying_obsidian_and_minecraft_ink_sac,
         * misc/compass/minecraft_compass, and for a kill rule on minecraft:zombie targeting
         * whisper, whisper/kill_entity/minecraft:zombie, where the colon is kept.
         */
        public String stableId() {
            String destination = targetsEntry() ? target + "/" + targetEntry : target;
            String condition = unlockType == UnlockType.MATERIALS
                    ? String.join("_and_", inputs.stream().map(InputConfig::stablePart).sorted().toList())
                    : unlockType.id() + "/" + triggerValue;
            return destination + "/" + condition;
        }
    }

    /**
     * Exactly one of item and tag is set when built through the factories.
     */
    public record InputConfig(ResourceLocation item, ResourceLocation tag) {
        public static InputConfig item(ResourceLocation item) {
            return new InputConfig(Objects.requireNonNull(item), null);
        }

        public static InputConfig tag(ResourceLocation tag) {
            return new InputConfig(null, Objects.requireNonNull(tag));
        }

        public boolean isTag() {
            return this.tag != null;
        }

        /**
         * Tags get a # prefix, matching the editor's input syntax, so an item and a tag with the
         * same id never share a key.
         */
        public String key() {
            return isTag() ? "#" + this.tag : this.item.toString();
        }

        /**
         * Turns the key into id-friendly text for stableId: #minecraft:creeper_drop_music_discs
         * becomes tag_minecraft_creeper_drop_music_discs.
         */
        public String stablePart() {
            return key().replace(":", "_").replace("/", "_").replace("#", "tag_");
        }
    }
}
