/*
 * Keeps the story entries loaded from config/reveal/entries/<category>/<entry>.json in a static
 * map keyed by category and then entry name. A resource reload listener over the "re" data folder
 * may first export the bundled defaults into that folder, and then rebuilds the map from disk. The
 * editor save and delete methods write or remove files and then reload, so the map follows the
 * folder after each change. Files that fail to read or parse are logged and skipped, and the
 * reload goes on without them.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public final class StoryDatabase {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("reveal");
    private static final Path ENTRIES_DIR = CONFIG_DIR.resolve("entries");

    /**
     * Category to entry name to story, in file walk order. It is replaced as a whole by
     * replaceLoaded and emptied by clear.
     */
    private static final Map<String, Map<String, StoryEntry>> BY_CATEGORY = new LinkedHashMap<>();

    /**
     * Gets the bundled "re" JSON keyed by ids with the folder and ".json" removed, the same shape
     * exportDefaultEntries expects.
     */
    public static final SimpleJsonResourceReloadListener DEFAULT_EXPORT_LISTENER =
            new SimpleJsonResourceReloadListener(GSON, "re") {
                @Override
                protected void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager resourceManager, ProfilerFiller profiler) {
                    // Export runs only when the config asks, and its result is then recorded
                    // through RevealConfig. A failed export is logged and the config load still
                    // goes ahead.
                    if (RevealConfig.shouldExportDefaultEntries()) {
                        try {
                            int exported = exportDefaultEntries(resources, false);
                            LOGGER.info("Exported {} default Reveal story entries to config", exported);
                            RevealConfig.markDefaultEntriesExported();
                        } catch (IOException exception) {
                            LOGGER.warn("Failed to export default Reveal story entries", exception);
                        }
                    }
                    try {
                        reloadFromConfig();
                    } catch (IOException exception) {
                        LOGGER.warn("Failed to load Reveal story entries from config", exception);
                        // A failed load empties the store instead of keeping entries from before.
                        clear();
                    }
                }
            };

    private StoryDatabase() {
    }

    /**
     * Builds a new map off to the side and swaps it in at the end, so a walk that throws leaves
     * the old contents in place. A missing folder is created and gives an empty store.
     */
    public static synchronized void reloadFromConfig() throws IOException {
        Map<String, Map<String, StoryEntry>> loaded = new LinkedHashMap<>();
        if (Files.notExists(ENTRIES_DIR)) {
            Files.createDirectories(ENTRIES_DIR);
            replaceLoaded(loaded);
            return;
        }
        // Depth 2 reaches files inside category folders. Deeper files are never visited, and loose
        // files at the top are rejected by loadEntry.
        try (Stream<Path> stream = Files.walk(ENTRIES_DIR, 2)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".json"))
                    .forEach(path -> loadEntry(path, loaded));
        }
        // Hands the categories found on disk to RevealConfig before the map is swapped in.
        RevealConfig.ensureCategories(loaded.keySet());
        replaceLoaded(loaded);
    }

    /**
     * Reads every .json under "re" in each namespace and strips the "re/" prefix and ".json"
     * suffix. For example, "re/lore/intro.json" becomes "lore/intro", which the private overload
     * writes to entries/lore/intro.json.
     */
    public static int exportDefaultEntries(ResourceManager resourceManager, boolean overwrite) throws IOException {
        Map<ResourceLocation, Resource> resources = resourceManager.listResources("re", id -> id.getPath().endsWith(".json"));
        Map<ResourceLocation, JsonElement> entries = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> resource : resources.entrySet()) {
            String path = resource.getKey().getPath();
            if (!path.startsWith("re/") || !path.endsWith(".json")) {
                continue;
            }
            String stripped = path.substring("re/".length(), path.length() - ".json".length());
            try (Reader reader = resource.getValue().openAsReader()) {
                entries.put(
                        ResourceLocation.fromNamespaceAndPath(resource.getKey().getNamespace(), stripped),
                        GSON.fromJson(reader, JsonElement.class));
            }
        }
        return exportDefaultEntries(entries, overwrite);
    }

    private static synchronized void clear() {
        BY_CATEGORY.clear();
    }

    private static synchronized void replaceLoaded(Map<String, Map<String, StoryEntry>> loaded) {
        BY_CATEGORY.clear();
        BY_CATEGORY.putAll(loaded);
        LOGGER.info("Loaded {} Reveal config story categories and {} entries",
                BY_CATEGORY.size(), BY_CATEGORY.values().stream().mapToInt(Map::size).sum());
    }

    /**
     * Only entries/<category>/<name>.json is accepted. For example, entries/lore/intro.json gives
     * category "lore" and entry "intro".
     */
    private static void loadEntry(Path path, Map<String, Map<String, StoryEntry>> loaded) {
        Path relative = ENTRIES_DIR.relativize(path);
        if (relative.getNameCount() != 2) {
            LOGGER.warn("Skipping Reveal story with invalid config path: {}", path);
            return;
        }
        String category = relative.getName(0).toString();
        String fileName = relative.getName(1).toString();
        String entry = fileName.substring(0, fileName.length() - ".json".length());
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonElement element = GSON.fromJson(reader, JsonElement.class);
            // A story that parse rejects is left out without a warning, apart from the weight
            // message parse logs itself.
            parse(category, entry, element).ifPresent(story ->
                    loaded.computeIfAbsent(category, key -> new LinkedHashMap<>()).put(entry, story));
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Skipping invalid Reveal config story {}: {}", path, exception.getMessage());
        }
    }

    /**
     * Returns how many files were written. An id must be exactly "category/entry", and an existing
     * file is kept unless overwrite is true.
     */
    private static int exportDefaultEntries(Map<ResourceLocation, JsonElement> resources, boolean overwrite) throws IOException {
        Files.createDirectories(ENTRIES_DIR);
        int exported = 0;
        for (Map.Entry<ResourceLocation, JsonElement> resource : resources.entrySet()) {
            String path = resource.getKey().getPath();
            String[] parts = path.split("/");
            if (parts.length != 2) {
                LOGGER.warn("Skipping Reveal default story with invalid path: {}", resource.getKey());
                continue;
            }
            Path target = ENTRIES_DIR.resolve(parts[0]).resolve(parts[1] + ".json");
            if (Files.exists(target) && !overwrite) {
                continue;
            }
            Files.createDirectories(target.getParent());
            try (Writer writer = Files.newBufferedWriter(target)) {
                GSON.toJson(resource.getValue(), writer);
            }
            exported++;
        }
        return exported;
    }

    /**
     * Rules: weight at least 1, order at least 0, and 1 to 40 lines once blank lines are dropped.
     * A negative reward leaves the key out, so parse reads -1. The lines replace the first page's
     * text, and the store is reloaded.
     */
    public static synchronized void saveEditedEntry(String category, String entry, String title, String icon,
                                                    int weight, int order, int experienceReward, List<String> lines)
            throws IOException {
        // Names are checked before any validation, so a bad name throws IllegalArgumentException
        // and not an editor validation error.
        String safeCategory = sanitizePathPart(category, "category");
        String safeEntry = sanitizePathPart(entry, "entry");
        if (!RevealConfig.current().hasCategory(safeCategory)) {
            throw RevealConfig.validationError("message.reveal.editor_validation.missing_category", safeCategory);
        }
        if (title == null || title.isBlank()) {
            throw RevealConfig.validationError("message.reveal.editor_validation.empty_title");
        }
        // The icon is checked before weight, order and lines, so a bad item is reported first.
        ResourceLocation iconId = parseEditorIcon(icon);
        if (weight < 1) {
            throw RevealConfig.validationError("message.reveal.editor_validation.bad_weight_range");
        }
        if (order < 0) {
            throw RevealConfig.validationError("message.reveal.editor_validation.bad_order_range");
        }
        // Blank lines are dropped and trailing spaces stripped, while leading spaces stay. For
        // example, ["Hi  ", "", "  there"] gives ["Hi", "  there"].
        JsonArray text = new JsonArray();
        if (lines != null) {
            for (String line : lines) {
                if (line == null || line.isBlank()) {
                    continue;
                }
                text.add(line.stripTrailing());
            }
        }
        if (text.isEmpty()) {
            throw RevealConfig.validationError("message.reveal.editor_validation.empty_lines");
        }
        if (text.size() > 40) {
            throw RevealConfig.validationError("message.reveal.editor_validation.too_many_lines", 40);
        }

        JsonObject root = new JsonObject();
        root.addProperty("title", title.trim());
        root.addProperty("icon", iconId.toString());
        root.addProperty("weight", weight);
        root.addProperty("order", order);
        if (experienceReward >= 0) {
            root.addProperty("experience_reward", experienceReward);
        }
        JsonArray pages = new JsonArray();
        JsonObject page = new JsonObject();
        page.add("text", text);
        pages.add(page);
        // The editor edits only the first page's text, so a stored image and later pages are kept.
        Optional<StoryEntry> stored = get(safeCategory, safeEntry);
        // parse never stores an entry without pages, so getFirst has an element.
        stored.flatMap(old -> old.pages().getFirst().image()).ifPresent(image -> page.addProperty("image", image));
        stored.ifPresent(old -> old.pages().stream().skip(1).forEach(oldPage -> {
            JsonObject kept = new JsonObject();
            oldPage.image().ifPresent(image -> kept.addProperty("image", image));
            kept.add("text", GSON.toJsonTree(oldPage.text()));
            pages.add(kept);
        }));
        root.add("pages", pages);

        Path target = ENTRIES_DIR.resolve(safeCategory).resolve(safeEntry + ".json");
        Files.createDirectories(target.getParent());
        // Overwrites any existing file for this entry.
        try (Writer writer = Files.newBufferedWriter(target)) {
            GSON.toJson(root, writer);
        }
        reloadFromConfig();
    }

    /**
     * A null or malformed id and a well-formed id that isn't an item both end as the bad_item
     * validation error.
     */
    private static ResourceLocation parseEditorIcon(String icon) {
        try {
            ResourceLocation id = ResourceLocation.parse(icon == null ? "" : icon.trim());
            if (!BuiltInRegistries.ITEM.containsKey(id)) {
                throw RevealConfig.validationError("message.reveal.editor_validation.bad_item", icon);
            }
            return id;
        } catch (RevealConfig.EditorValidationException exception) {
            // Rethrown as is, so the catch below doesn't replace its message.
            throw exception;
        } catch (RuntimeException exception) {
            throw RevealConfig.validationError("message.reveal.editor_validation.bad_item", icon);
        }
    }

    /**
     * Returns whether a file existed. The store reloads either way.
     */
    public static synchronized boolean deleteEditedEntry(String category, String entry) throws IOException {
        String safeCategory = sanitizePathPart(category, "category");
        String safeEntry = sanitizePathPart(entry, "entry");
        Path target = ENTRIES_DIR.resolve(safeCategory).resolve(safeEntry + ".json");
        boolean deleted = Files.deleteIfExists(target);
        reloadFromConfig();
        return deleted;
    }

    public static synchronized boolean deleteCategory(String category) throws IOException {
        String safeCategory = sanitizePathPart(category, "category");
        Path target = ENTRIES_DIR.resolve(safeCategory);
        if (Files.notExists(target)) {
            reloadFromConfig();
            return false;
        }
        try (Stream<Path> stream = Files.walk(target)) {
            // Reverse path order deletes files before the folders that hold them, so each folder
            // is empty when its turn comes.
            stream.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException exception) {
                    throw new RuntimeException(exception);
                }
            });
        } catch (RuntimeException exception) {
            // Unwraps the IOException wrapped inside the lambda, so callers see the declared
            // checked exception.
            if (exception.getCause() instanceof IOException io) {
                throw io;
            }
            throw exception;
        }
        reloadFromConfig();
        return true;
    }

    private static String sanitizePathPart(String value, String label) {
        String cleaned = value == null ? "" : value.trim();
        // The pattern allows '.' and '/', but the later checks reject "/", ".." and a lone ".", so
        // the value is one path segment below its folder. "intro.v2" passes; an empty value fails
        // the "+".
        if (!cleaned.matches("[a-z0-9_./-]+") || cleaned.contains("..") || cleaned.equals(".") || cleaned.contains("/") || cleaned.contains("\\")) {
            // Upper case fails the pattern too, so "Intro" is rejected.
            throw new IllegalArgumentException("Invalid Reveal " + label + ": " + value);
        }
        return cleaned;
    }

    /**
     * True only when at least one entry in the category has loaded.
     */
    public static boolean hasCategory(String category) {
        return BY_CATEGORY.containsKey(category) && !BY_CATEGORY.get(category).isEmpty();
    }

    public static Optional<StoryEntry> get(String category, String entry) {
        Map<String, StoryEntry> map = BY_CATEGORY.get(category);
        if (map == null) return Optional.empty();
        return Optional.ofNullable(map.get(entry));
    }

    /**
     * Splits at the first '/'. For example, "lore/intro" looks up category "lore" and entry
     * "intro", and an id with no '/' gives empty.
     */
    public static Optional<StoryEntry> getById(String id) {
        String[] parts = id.split("/", 2);
        if (parts.length != 2) return Optional.empty();
        return get(parts[0], parts[1]);
    }

    /**
     * Returns a new list, category by category in map order.
     */
    public static Collection<StoryEntry> allEntries() {
        List<StoryEntry> entries = new ArrayList<>();
        for (Map<String, StoryEntry> category : BY_CATEGORY.values()) {
            entries.addAll(category.values());
        }
        return entries;
    }

    /**
     * Leaves out ids in owned and sorts by order, then by entry name. For example, (5,"b") comes
     * before (10,"a"), and equal orders sort by name.
     */
    public static List<StoryEntry> availableEntries(String category, Set<String> owned) {
        Map<String, StoryEntry> map = BY_CATEGORY.get(category);
        if (map == null) return List.of();
        return map.values().stream()
                .filter(entry -> entry.weight() > 0)
                .filter(entry -> !owned.contains(entry.id()))
                .sorted(Comparator.comparingInt(StoryEntry::order).thenComparing(StoryEntry::entry))
                .toList();
    }

    public static List<StoryEntry> entriesForCategory(String category) {
        Map<String, StoryEntry> map = BY_CATEGORY.get(category);
        if (map == null) return List.of();
        return map.values().stream()
                .sorted(Comparator.comparingInt(StoryEntry::order).thenComparing(StoryEntry::entry))
                .toList();
    }

    /**
     * Ids with no loaded story are skipped. The order follows the set's iteration.
     */
    public static Collection<StoryEntry> entriesForRecords(Set<String> records) {
        List<StoryEntry> entries = new ArrayList<>();
        for (String record : records) {
            getById(record).ifPresent(entries::add);
        }
        return entries;
    }

    /**
     * title and pages are required. Missing values fall back to the category's configured icon,
     * weight 10, order 1000 and reward -1. Any reward below -1 becomes -1, so -7 reads as -1.
     */
    private static Optional<StoryEntry> parse(String category, String entry, JsonElement element) {
        if (element == null || !element.isJsonObject()) return Optional.empty();
        JsonObject object = element.getAsJsonObject();
        if (!object.has("title") || !object.has("pages")) return Optional.empty();

        String title = GsonHelper.getAsString(object, "title");
        ResourceLocation icon = RevealConfig.current().icon(category);
        if (object.has("icon")) {
            icon = ResourceLocation.parse(GsonHelper.getAsString(object, "icon"));
        }
        int weight = GsonHelper.getAsInt(object, "weight", 10);
        int order = GsonHelper.getAsInt(object, "order", 1000);
        int experienceReward = Math.max(-1, GsonHelper.getAsInt(object, "experience_reward", -1));
        // Checked before the pages are read, so such a story is dropped with a warning.
        if (weight <= 0) {
            LOGGER.warn("Reveal story {}/{} has non-positive weight and will be skipped", category, entry);
            return Optional.empty();
        }

        JsonArray pageArray = GsonHelper.getAsJsonArray(object, "pages");
        if (pageArray.isEmpty()) return Optional.empty();

        List<StoryPageData> pages = new ArrayList<>();
        for (JsonElement pageElement : pageArray) {
            // Pages that aren't objects are skipped. A text that isn't an array counts as no text,
            // and a text element that isn't a string throws, which loadEntry catches.
            if (!pageElement.isJsonObject()) continue;
            JsonObject pageObject = pageElement.getAsJsonObject();
            Optional<String> image = pageObject.has("image")
                    ? Optional.of(GsonHelper.getAsString(pageObject, "image"))
                    : Optional.empty();
            List<String> text = new ArrayList<>();
            if (pageObject.has("text") && pageObject.get("text").isJsonArray()) {
                for (JsonElement line : pageObject.getAsJsonArray("text")) {
                    text.add(line.getAsString());
                }
            }
            // A page with neither an image nor text is dropped. If that leaves no pages, the whole
            // story is rejected.
            if (image.isEmpty() && text.isEmpty()) continue;
            pages.add(new StoryPageData(image, List.copyOf(text)));
        }
        if (pages.isEmpty()) return Optional.empty();
        return Optional.of(new StoryEntry(category, entry, title, icon, weight, order, experienceReward, List.copyOf(pages)));
    }
}
