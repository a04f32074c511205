/*
 * Registers the /reveal command tree and handles each of its branches: showing progress, granting
 * and removing story records, reloading config, exporting defaults, opening the editor and running
 * a config check. Every handler that reads or changes a player's records first calls sanitize.
 * sanitize drops ids that are no longer in StoryDatabase, saves the result and rewrites the
 * player's index books, so the counts always refer to stories that exist. The id sets come from
 * StoryDatabase.allEntries on each call, so they follow the latest reload.
 */
package com.gartafen.reveal;

import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.data.StoryEntry;
import com.gartafen.reveal.network.RevealNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;

import org.slf4j.Logger;

public final class RevealCommands {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RevealCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("reveal")
                .then(progressNode("progress"))
                .then(addNode("add", "all"))
                .then(removeNode("remove", "all"))
                .then(reloadNode("reload"))
                .then(exportDefaultsNode("export-defaults"))
                .then(editorNode("editor"))
                .then(doctorNode("doctor"))
        );
    }

    /**
     * Anyone may view their own progress, but naming another player needs permission level 2.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> progressNode(String name) {
        return Commands.literal(name)
                .executes(context -> progress(context, context.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> progress(context, EntityArgument.getPlayer(context, "player")))
                );
    }

    /**
     * A player argument is accepted only after "all" or after a full category and entry pair. A
     * category on its own always applies to the command source. Typing "all" takes the literal
     * branch, because Brigadier prefers a matching literal child over the word argument.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> addNode(String name, String allName) {
        return Commands.literal(name)
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal(allName)
                        .executes(context -> add(context, context.getSource().getPlayerOrException(), allIds()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> add(context, EntityArgument.getPlayer(context, "player"), allIds()))
                        )
                )
                .then(Commands.argument("category", StringArgumentType.word())
                        .executes(context -> add(context, context.getSource().getPlayerOrException(), categoryIds(StringArgumentType.getString(context, "category"))))
                        .then(Commands.argument("entry", StringArgumentType.word())
                                .executes(context -> add(context, context.getSource().getPlayerOrException(), entryId(context)))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> add(context, EntityArgument.getPlayer(context, "player"), entryId(context)))
                                )
                        )
                );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> removeNode(String name, String allName) {
        return Commands.literal(name)
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal(allName)
                        .executes(context -> remove(context, context.getSource().getPlayerOrException(), allIds()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> remove(context, EntityArgument.getPlayer(context, "player"), allIds()))
                        )
                )
                .then(Commands.argument("category", StringArgumentType.word())
                        .executes(context -> remove(context, context.getSource().getPlayerOrException(), categoryIds(StringArgumentType.getString(context, "category"))))
                        .then(Commands.argument("entry", StringArgumentType.word())
                                .executes(context -> remove(context, context.getSource().getPlayerOrException(), entryId(context)))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> remove(context, EntityArgument.getPlayer(context, "player"), entryId(context)))
                                )
                        )
                );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> reloadNode(String name) {
        return Commands.literal(name)
                .requires(source -> source.hasPermission(2))
                .executes(context -> reload(context.getSource()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> exportDefaultsNode(String name) {
        return Commands.literal(name)
                .requires(source -> source.hasPermission(2))
                .executes(context -> exportDefaults(context.getSource()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> editorNode(String name) {
        return Commands.literal(name)
                .requires(RevealCommands::canEdit)
                .executes(context -> editor(context.getSource()));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> doctorNode(String name) {
        return Commands.literal(name)
                .requires(source -> source.hasPermission(2))
                .executes(context -> doctor(context.getSource()));
    }

    /**
     * Lets a singleplayer host open the editor without cheats enabled; a guest of a world opened
     * to LAN still needs permission level 2.
     */
    private static boolean canEdit(CommandSourceStack source) {
        // A console or command block source has no player entity, so only the permission check can
        // pass for it.
        return source.hasPermission(2) || (source.getEntity() instanceof ServerPlayer player
                && source.getServer().isSingleplayerOwner(player.getGameProfile()));
    }

    /**
     * The total counts only visible ids, so the stories of hidden categories that the player has
     * not yet touched are not shown as locked. The command result is the number of records the
     * player owns.
     */
    private static int progress(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        PlayerRevealData data = PlayerRevealData.get(player);
        sanitize(player, data);
        int total = visibleIds(data.records()).size();
        context.getSource().sendSuccess(
                () -> Component.translatable("command.reveal.progress_total", player.getGameProfile().getName(), data.records().size(), total),
                false
        );

        for (String category : categories()) {
            // A hidden category gets a line only once the player owns at least one of its entries.
            if (RevealConfig.current().hidden(category) && categoryIds(category).stream().noneMatch(data.records()::contains)) {
                continue;
            }
            int categoryTotal = categoryIds(category).size();
            long unlocked = categoryIds(category).stream().filter(data.records()::contains).count();
            String name = RevealConfig.current().displayName(category);
            context.getSource().sendSuccess(
                    () -> Component.translatable("command.reveal.progress_category", name, category, unlocked, categoryTotal),
                    false
            );
        }
        return data.records().size();
    }

    /**
     * Sets are merged, so ids the player already has do not count. For example, with 3 records and
     * a category of 5 ids of which 2 are owned, the size goes to 6 and changed is 3. An unknown
     * entry arrives as an empty set and gives 0. The true flag also broadcasts the message to
     * operators.
     */
    private static int add(CommandContext<CommandSourceStack> context, ServerPlayer player, Set<String> ids) {
        PlayerRevealData data = PlayerRevealData.get(player);
        sanitize(player, data);
        int before = data.records().size();
        data.addAll(ids);
        PlayerRevealData.save(player, data);
        RecordStore.setAllIndexBooks(player, data.records());
        int changed = data.records().size() - before;
        context.getSource().sendSuccess(
                () -> Component.translatable("command.reveal.added", changed, data.records().size(), StoryDatabase.allEntries().size()),
                true
        );
        return changed;
    }

    /**
     * changed is the drop in size, so ids the player did not own add nothing to it.
     */
    private static int remove(CommandContext<CommandSourceStack> context, ServerPlayer player, Set<String> ids) {
        PlayerRevealData data = PlayerRevealData.get(player);
        sanitize(player, data);
        int before = data.records().size();
        data.records().removeAll(ids);
        PlayerRevealData.save(player, data);
        RecordStore.setAllIndexBooks(player, data.records());
        int changed = before - data.records().size();
        context.getSource().sendSuccess(
                () -> Component.translatable("command.reveal.removed", changed, data.records().size(), StoryDatabase.allEntries().size()),
                true
        );
        return changed;
    }

    /**
     * The config is reloaded first, and then the story database is rebuilt from it. After that,
     * every online player is sanitized so records for removed stories go away. Any exception is
     * logged and returns 0 with a failure message.
     */
    private static int reload(CommandSourceStack source) {
        try {
            RevealConfig.reloadStrict();
            StoryDatabase.reloadFromConfig();
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                PlayerRevealData data = PlayerRevealData.get(player);
                sanitize(player, data);
            }
            source.sendSuccess(() -> Component.translatable("command.reveal.reload_success"), true);
            return 1;
        } catch (Exception ex) {
            LOGGER.error("Failed to reload Reveal config", ex);
            source.sendFailure(Component.translatable("command.reveal.reload_failed_keep_old", ex.getMessage()));
            return 0;
        }
    }

    /**
     * The story database is reloaded after the export. The returned count of exported entries is
     * also the command result.
     */
    private static int exportDefaults(CommandSourceStack source) {
        try {
            int exported = StoryDatabase.exportDefaultEntries(source.getServer().getResourceManager(), false);
            StoryDatabase.reloadFromConfig();
            source.sendSuccess(() -> Component.translatable("command.reveal.export_defaults_success", exported), true);
            return exported;
        } catch (Exception ex) {
            LOGGER.error("Failed to export default Reveal stories", ex);
            source.sendFailure(Component.translatable("command.reveal.export_defaults_failed", ex.getMessage()));
            return 0;
        }
    }

    private static int editor(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            RevealNetwork.sendEditor(player);
            return 1;
        }
        source.sendFailure(Component.translatable("command.reveal.editor_player_only"));
        return 0;
    }

    /**
     * At most 12 issues are printed in chat, and the rest go to the log. For example, 15 issues
     * give 12 lines, a "3 more" note and 3 log warnings. The result is 1 only when nothing is
     * found.
     */
    private static int doctor(CommandSourceStack source) {
        List<Component> issues = diagnose();
        if (issues.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command.reveal.doctor_ok"), false);
            return 1;
        }

        source.sendFailure(Component.translatable("command.reveal.doctor_found", issues.size()));
        int max = Math.min(issues.size(), 12);
        for (int i = 0; i < max; i++) {
            source.sendFailure(Component.translatable("command.reveal.doctor_issue_line", issues.get(i)));
        }
        if (issues.size() > max) {
            source.sendFailure(Component.translatable("command.reveal.doctor_more", issues.size() - max));
            for (int i = max; i < issues.size(); i++) {
                LOGGER.warn("[Reveal Doctor] {}", issues.get(i).getString());
            }
        }
        return 0;
    }

    /**
     * Collects translatable messages for mismatches between config categories and story
     * categories, broken recipe targets, duplicate recipe triggers, unknown input items and tags,
     * and bad category settings. Each one is added as it is found.
     */
    private static List<Component> diagnose() {
        List<Component> issues = new ArrayList<>();
        RevealConfig.ConfigData config = RevealConfig.current();
        Set<String> storyCategories = categories();

        // Categories in config but no stories
        for (String category : config.categories().keySet()) {
            if (!StoryDatabase.hasCategory(category)) {
                issues.add(Component.translatable("command.reveal.doctor.issue.config_category_empty", category));
            }
        }

        // Categories with stories but not in config
        for (String category : storyCategories) {
            if (!config.hasCategory(category)) {
                issues.add(Component.translatable("command.reveal.doctor.issue.story_category_hidden", category));
            }
        }

        // Recipes
        Map<String, RevealConfig.RecipeConfig> recipesByInputs = new LinkedHashMap<>();
        for (RevealConfig.RecipeConfig recipe : config.recipes()) {
            if (!config.hasCategory(recipe.target())) {
                issues.add(Component.translatable("command.reveal.doctor.issue.recipe_target_missing_config", recipe.target()));
            }
            if (!StoryDatabase.hasCategory(recipe.target())) {
                issues.add(Component.translatable("command.reveal.doctor.issue.recipe_target_empty", recipe.target()));
            } else if (recipe.targetsEntry() && StoryDatabase.get(recipe.target(), recipe.targetEntry()).isEmpty()) {
                issues.add(Component.translatable("command.reveal.doctor.issue.recipe_entry_missing", recipe.target(), recipe.targetEntry()));
            }

            // Material recipes are keyed by their sorted input keys joined with " + ", so the
            // order of the inputs does not matter. Inputs with keys "b" and "a" both give "a + b".
            // Other unlock types are keyed by their type id and trigger value.
            String inputSignature = recipe.unlockType() == RevealConfig.UnlockType.MATERIALS
                    ? recipe.inputs().stream().map(RevealConfig.InputConfig::key).sorted().reduce((left, right) -> left + " + " + right).orElse("")
                    : recipe.unlockType().id() + ":" + recipe.triggerValue();
            // putIfAbsent keeps the first recipe for each signature, so every later duplicate is
            // reported against that first recipe.
            RevealConfig.RecipeConfig conflict = recipesByInputs.putIfAbsent(inputSignature, recipe);
            if (conflict != null) {
                issues.add(Component.translatable("command.reveal.doctor.issue.recipe_input_conflict", inputSignature, conflict.stableId(), recipe.stableId()));
            }

            for (RevealConfig.InputConfig input : recipe.inputs()) {
                if (input.isTag()) {
                    // getTag returns an empty Optional when the registry has no such item tag.
                    if (BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, input.tag())).isEmpty()) {
                        issues.add(Component.translatable("command.reveal.doctor.issue.recipe_tag_missing", input.tag()));
                    }
                } else if (!BuiltInRegistries.ITEM.containsKey(input.item())) {
                    issues.add(Component.translatable("command.reveal.doctor.issue.recipe_item_missing", input.item()));
                }
            }
        }

        // Category icons
        for (var entry : config.categories().entrySet()) {
            if (!BuiltInRegistries.ITEM.containsKey(entry.getValue().icon())) {
                issues.add(Component.translatable("command.reveal.doctor.issue.category_icon_missing", entry.getKey(), entry.getValue().icon()));
            }
            // A hidden category that also grants initial unlocks is flagged as an issue.
            if (entry.getValue().hidden() && entry.getValue().initialUnlocked() > 0) {
                issues.add(Component.translatable("command.reveal.doctor.issue.hidden_initial_unlock", entry.getKey()));
            }
        }

        // Empty config or no stories
        if (config.recipes().isEmpty()) {
            issues.add(Component.translatable("command.reveal.doctor.issue.no_recipes"));
        }
        if (config.categories().isEmpty()) {
            issues.add(Component.translatable("command.reveal.doctor.issue.no_categories"));
        }
        if (StoryDatabase.allEntries().isEmpty()) {
            issues.add(Component.translatable("command.reveal.doctor.issue.no_stories"));
        }

        return issues;
    }

    private static Set<String> allIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (StoryEntry entry : StoryDatabase.allEntries()) {
            ids.add(entry.id());
        }
        return ids;
    }

    /**
     * An entry is visible when its category is not hidden or when the given records already hold
     * any id from that category.
     */
    private static Set<String> visibleIds(Set<String> records) {
        Set<String> ids = new LinkedHashSet<>();
        for (StoryEntry entry : StoryDatabase.allEntries()) {
            if (!RevealConfig.current().hidden(entry.category()) || categoryIds(entry.category()).stream().anyMatch(records::contains)) {
                ids.add(entry.id());
            }
        }
        return ids;
    }

    /**
     * retainAll returns true only when something was removed, so saving and rewriting the books
     * happen only when stale ids were really dropped.
     */
    private static void sanitize(ServerPlayer player, PlayerRevealData data) {
        Set<String> valid = allIds();
        if (data.records().retainAll(valid)) {
            PlayerRevealData.save(player, data);
            RecordStore.setAllIndexBooks(player, data.records());
        }
    }

    private static Set<String> categoryIds(String category) {
        Set<String> ids = new LinkedHashSet<>();
        for (StoryEntry entry : StoryDatabase.allEntries()) {
            if (entry.category().equals(category)) {
                ids.add(entry.id());
            }
        }
        return ids;
    }

    /**
     * Gives an empty set for an id the database does not know, so add and remove report 0 changes
     * instead of storing an unknown id.
     */
    private static Set<String> entryId(CommandContext<CommandSourceStack> context) {
        String category = StringArgumentType.getString(context, "category");
        String entry = StringArgumentType.getString(context, "entry");
        String id = RecordStore.storyId(category, entry);
        return StoryDatabase.getById(id).isPresent() ? Set.of(id) : Set.of();
    }

    /**
     * Categories come in the order of their first appearance in allEntries, and that order is used
     * by the progress listing.
     */
    private static Set<String> categories() {
        Set<String> categories = new LinkedHashSet<>();
        for (StoryEntry entry : StoryDatabase.allEntries()) {
            categories.add(entry.category());
        }
        return categories;
    }
}
