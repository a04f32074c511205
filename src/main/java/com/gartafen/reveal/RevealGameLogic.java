/*
 * Unlocks story entries for a player, either from two input stacks placed by the player or from
 * configured triggers, and gives the one-time starter book. preview and reveal follow the same
 * path: findRecipe picks a MATERIALS recipe, the target category must exist in both the config and
 * the story database, and then either the recipe's named entry or an entry chosen by the
 * category's unlock strategy and weights is used. reveal and unlockFromTrigger then record the
 * entry id, save the player data, add the id to index books, grant experience, play sounds and may
 * hand out a story page.
 */
package com.gartafen.reveal;

import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.data.StoryEntry;
import com.gartafen.reveal.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RevealGameLogic {
    /**
     * One shared, unseeded generator serves every weighted pick.
     */
    private static final Random RANDOM = new Random();

    private RevealGameLogic() {
    }

    /**
     * Runs only for server-side players. The starter flag is set and saved even when the config
     * disables the book or the player already carries one, so every later call returns at the flag
     * check.
     */
    public static void giveStarterItems(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        PlayerRevealData data = PlayerRevealData.get(serverPlayer);
        if (data.starterGiven()) {
            return;
        }

        if (RevealConfig.current().giveIndexBookOnFirstJoin() && !hasItem(serverPlayer, ModItems.INDEX_BOOK.get())) {
            serverPlayer.getInventory().add(new ItemStack(ModItems.INDEX_BOOK.get()));
        }

        data.setStarterGiven(true);
        PlayerRevealData.save(serverPlayer, data);
    }

    /**
     * Checks the main inventory list and the offhand slot only.
     */
    private static boolean hasItem(ServerPlayer player, Item item) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) {
                return true;
            }
        }
        return player.getOffhandItem().is(item);
    }

    /**
     * Reports what reveal would do, without consuming items or saving data. Unlike reveal, two
     * empty inputs get their own prompt instead of no_match. For category targets it only checks
     * that some entry is still available, and it names the category's display name, since no entry
     * is chosen yet.
     */
    public static MatchStatus preview(ItemStack first, ItemStack second, ServerPlayer player) {
        if (first.isEmpty() && second.isEmpty()) {
            return MatchStatus.message("message.reveal.put_inputs");
        }

        Optional<RevealConfig.RecipeConfig> recipe = findRecipe(first, second);
        if (recipe.isEmpty()) {
            return MatchStatus.message("message.reveal.no_match");
        }

        RevealConfig.RecipeConfig matchedRecipe = recipe.get();
        String target = matchedRecipe.target();
        if (!RevealConfig.current().hasCategory(target) || !StoryDatabase.hasCategory(target)) {
            return MatchStatus.message("message.reveal.target_missing");
        }

        PlayerRevealData data = PlayerRevealData.get(player);
        if (matchedRecipe.targetsEntry()) {
            Optional<StoryEntry> direct = StoryDatabase.get(target, matchedRecipe.targetEntry());
            if (direct.isEmpty()) {
                return MatchStatus.message("message.reveal.target_missing");
            }
            if (data.records().contains(direct.get().id())) {
                return MatchStatus.message("message.reveal.full");
            }
            // The key depends only on the recipe's consume flag; the creative-mode exception that
            // reveal applies is not considered here.
            String key = matchedRecipe.consumeInputs() ? "message.reveal.can_reveal" : "message.reveal.can_reveal_preserved";
            return MatchStatus.match(key, direct.get().title());
        }

        if (StoryDatabase.availableEntries(target, data.records()).isEmpty()) {
            return MatchStatus.message("message.reveal.full");
        }

        String key = matchedRecipe.consumeInputs() ? "message.reveal.can_reveal" : "message.reveal.can_reveal_preserved";
        return MatchStatus.match(key, RevealConfig.current().displayName(target));
    }

    /**
     * Every failure plays the fail sound and returns a result with empty category and entry. On
     * success, inputs are consumed before the unlock is saved.
     */
    public static RevealResult reveal(ItemStack first, ItemStack second, ServerPlayer player) {
        Optional<RevealConfig.RecipeConfig> recipe = findRecipe(first, second);
        if (recipe.isEmpty()) {
            playFail(player);
            return RevealResult.fail("message.reveal.no_match");
        }

        RevealConfig.RecipeConfig matchedRecipe = recipe.get();
        String target = matchedRecipe.target();
        if (!RevealConfig.current().hasCategory(target) || !StoryDatabase.hasCategory(target)) {
            playFail(player);
            return RevealResult.fail("message.reveal.target_missing");
        }

        PlayerRevealData data = PlayerRevealData.get(player);
        StoryEntry picked;
        if (matchedRecipe.targetsEntry()) {
            Optional<StoryEntry> direct = StoryDatabase.get(target, matchedRecipe.targetEntry());
            if (direct.isEmpty()) {
                playFail(player);
                return RevealResult.fail("message.reveal.target_missing");
            }
            if (data.records().contains(direct.get().id())) {
                playFail(player);
                return RevealResult.fail("message.reveal.full");
            }
            picked = direct.get();
        } else {
            List<StoryEntry> available = entriesForStrategy(target, data.records());
            if (available.isEmpty()) {
                playFail(player);
                return RevealResult.fail("message.reveal.full");
            }
            // pickWeighted returns null when none of the available entries has a positive weight,
            // which is reported the same way as an exhausted category.
            picked = pickWeighted(available);
            if (picked == null) {
                playFail(player);
                return RevealResult.fail("message.reveal.full");
            }
        }

        // Inputs are kept for creative players, who have instabuild, unless the config says
        // creative play also consumes them.
        boolean consume = matchedRecipe.consumeInputs() && (!player.getAbilities().instabuild || RevealConfig.current().creativeConsumes());
        if (consume) {
            consumeInputs(first, second, matchedRecipe);
        }
        data.add(picked.id());
        data.addLog("unlock", picked.title(), 0, player.level().getDayTime());
        PlayerRevealData.save(player, data);
        RecordStore.addToAllIndexBooks(player, picked.id());
        int experienceReward = experienceReward(picked);
        if (experienceReward > 0) {
            player.giveExperiencePoints(experienceReward);
        }
        playSuccess(player);

        if (RevealConfig.current().giveStoryPageOnUnlock()) {
            ItemStack page = RecordStore.createStoryPage(picked.category(), picked.entry());
            // A copy is offered to the inventory; when add reports failure, the original stack is
            // dropped at the player and the dropped message variant is returned.
            if (!player.getInventory().add(page.copy())) {
                player.spawnAtLocation(page);
                return successResult("message.reveal.dropped", "message.reveal.dropped_xp", picked.title(), experienceReward, picked.category(), picked.entry());
            }
        }

        return successResult("message.reveal.success", "message.reveal.success_xp", picked.title(), experienceReward, picked.category(), picked.entry());
    }

    /**
     * Used for non-material rules. It returns false without a sound or message on every miss, and
     * true only after a new id is recorded. It sends its own chat message, which never carries the
     * experience amount.
     */
    public static boolean unlockFromTrigger(RevealConfig.RecipeConfig rule, ServerPlayer player) {
        if (rule.unlockType() == RevealConfig.UnlockType.MATERIALS) {
            return false;
        }
        if (!RevealConfig.current().hasCategory(rule.target()) || !StoryDatabase.hasCategory(rule.target())) {
            return false;
        }

        PlayerRevealData data = PlayerRevealData.get(player);
        StoryEntry picked;
        if (rule.targetsEntry()) {
            Optional<StoryEntry> direct = StoryDatabase.get(rule.target(), rule.targetEntry());
            if (direct.isEmpty() || data.records().contains(direct.get().id())) {
                return false;
            }
            picked = direct.get();
        } else {
            List<StoryEntry> available = entriesForStrategy(rule.target(), data.records());
            if (available.isEmpty()) {
                return false;
            }
            picked = pickWeighted(available);
            if (picked == null) {
                return false;
            }
        }

        // A false result from add stops the unlock before anything is logged, saved or rewarded.
        if (!data.add(picked.id())) {
            return false;
        }
        data.addLog("unlock", picked.title(), 0, player.level().getDayTime());
        PlayerRevealData.save(player, data);
        RecordStore.addToAllIndexBooks(player, picked.id());
        int experienceReward = experienceReward(picked);
        if (experienceReward > 0) {
            player.giveExperiencePoints(experienceReward);
        }

        if (RevealConfig.current().giveStoryPageOnUnlock()) {
            ItemStack page = RecordStore.createStoryPage(picked.category(), picked.entry());
            if (!player.getInventory().add(page.copy())) {
                player.spawnAtLocation(page);
            }
        }

        playSuccess(player);
        player.sendSystemMessage(Component.translatable("message.reveal.success", picked.title()));
        return true;
    }

    /**
     * A negative value means the level above decides: the entry's own value wins when it is 0 or
     * more, then the category's, then the global reveal reward. For example, entry -1 with
     * category 5 gives 5, while entry 0 gives 0 and no experience.
     */
    private static int experienceReward(StoryEntry entry) {
        if (entry.experienceReward() >= 0) {
            return entry.experienceReward();
        }
        RevealConfig.CategoryConfig category = RevealConfig.current().categories().get(entry.category());
        if (category != null && category.experienceReward() >= 0) {
            return category.experienceReward();
        }
        return RevealConfig.current().revealExperienceReward();
    }

    /**
     * With experience, the xp key is used and the amount is appended after the title as a second
     * argument.
     */
    private static RevealResult successResult(String normalKey, String xpKey, String title, int experienceReward, String category, String entry) {
        if (experienceReward > 0) {
            return RevealResult.success(xpKey, category, entry, title, Integer.toString(experienceReward));
        }
        return RevealResult.success(normalKey, category, entry, title);
    }

    private static Component statusComponent(String key, List<String> args) {
        return Component.translatable(key, args.toArray());
    }

    private static void playSuccess(ServerPlayer player) {
        // A null player argument makes the sounds audible to everyone nearby, the unlocking player
        // included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.65F, 1.25F);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.45F, 1.0F);
    }

    private static void playFail(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.55F, 0.75F);
    }

    /**
     * Entries with weight 0 or less never take part. For weights 3, 0, 1 the total is 4 and roll
     * is 0 to 3: rolls 0 to 2 fall below zero on the first entry, while roll 3 reaches 0 there,
     * skips the second and drops to -1 on the third.
     */
    private static StoryEntry pickWeighted(List<StoryEntry> entries) {
        int total = 0;
        for (StoryEntry entry : entries) {
            if (entry.weight() > 0) {
                total += entry.weight();
            }
        }
        // No positive weight means nothing can be picked, so null tells the callers to fail.
        if (total <= 0) {
            return null;
        }

        int roll = RANDOM.nextInt(total);
        for (StoryEntry entry : entries) {
            if (entry.weight() <= 0) {
                continue;
            }
            roll -= entry.weight();
            if (roll < 0) {
                return entry;
            }
        }
        // Only reached when the loop returns nothing.
        return entries.getFirst();
    }

    /**
     * RANDOM keeps every available entry. ORDERED keeps only the first in the list order
     * StoryDatabase returns. Any other strategy keeps every entry that shares the lowest order
     * value, so the weighted pick runs within that tier. For example, orders 2, 2 and 5 leave the
     * two entries with order 2.
     */
    private static List<StoryEntry> entriesForStrategy(String category, Set<String> records) {
        List<StoryEntry> available = StoryDatabase.availableEntries(category, records);
        RevealConfig.UnlockStrategy strategy = RevealConfig.current().unlockStrategy(category);
        if (strategy == RevealConfig.UnlockStrategy.RANDOM) {
            return available;
        }
        if (available.isEmpty()) {
            return available;
        }
        if (strategy == RevealConfig.UnlockStrategy.ORDERED) {
            return List.of(available.getFirst());
        }
        // The 1000 fallback only applies to an empty stream, which the check above already rules
        // out.
        int firstOrder = available.stream().mapToInt(StoryEntry::order).min().orElse(1000);
        return available.stream().filter(entry -> entry.order() == firstOrder).toList();
    }

    /**
     * Only MATERIALS recipes with one or two inputs are considered, and any two-input match wins
     * over a one-input match. Both sorts are stable, so recipes keep their config order within
     * each group.
     */
    private static Optional<RevealConfig.RecipeConfig> findRecipe(ItemStack first, ItemStack second) {
        List<RevealConfig.RecipeConfig> two = new ArrayList<>();
        List<RevealConfig.RecipeConfig> one = new ArrayList<>();
        for (RevealConfig.RecipeConfig recipe : RevealConfig.current().recipes()) {
            if (recipe.unlockType() != RevealConfig.UnlockType.MATERIALS) {
                continue;
            }
            if (recipe.inputs().size() == 2) {
                two.add(recipe);
            } else if (recipe.inputs().size() == 1) {
                one.add(recipe);
            }
        }

        // Recipes that target a specific entry are tried before category-wide ones
        Comparator<RevealConfig.RecipeConfig> directFirst = Comparator.comparing(RevealConfig.RecipeConfig::targetsEntry).reversed();
        two.sort(directFirst);
        one.sort(directFirst);

        for (RevealConfig.RecipeConfig recipe : two) {
            if (matchesTwo(first, second, recipe)) {
                return Optional.of(recipe);
            }
        }
        for (RevealConfig.RecipeConfig recipe : one) {
            if (matchesOne(first, second, recipe)) {
                return Optional.of(recipe);
            }
        }
        return Optional.empty();
    }

    /**
     * The single input must sit in either slot with the other slot empty. If both slots are
     * filled, this recipe fails even when one slot matches.
     */
    private static boolean matchesOne(ItemStack first, ItemStack second, RevealConfig.RecipeConfig recipe) {
        RevealConfig.InputConfig input = recipe.inputs().getFirst();
        return matches(first, input) && second.isEmpty() || matches(second, input) && first.isEmpty();
    }

    /**
     * Inputs match in either order, so first and second may be swapped.
     */
    private static boolean matchesTwo(ItemStack first, ItemStack second, RevealConfig.RecipeConfig recipe) {
        if (first.isEmpty() || second.isEmpty()) {
            return false;
        }
        RevealConfig.InputConfig x = recipe.inputs().get(0);
        RevealConfig.InputConfig y = recipe.inputs().get(1);
        return matches(first, x) && matches(second, y) || matches(first, y) && matches(second, x);
    }

    /**
     * An input names either an item tag or a single item id, and empty stacks never match.
     */
    private static boolean matches(ItemStack stack, RevealConfig.InputConfig input) {
        if (stack.isEmpty()) {
            return false;
        }
        if (input.isTag()) {
            return stack.is(TagKey.create(Registries.ITEM, input.tag()));
        }

        Item item = BuiltInRegistries.ITEM.get(input.item());
        return stack.is(item);
    }

    /**
     * A one-input recipe takes one item from the first matching slot, checking the first slot
     * before the second. A two-input recipe takes one item from each slot.
     */
    private static void consumeInputs(ItemStack first, ItemStack second, RevealConfig.RecipeConfig recipe) {
        if (recipe.inputs().size() == 1) {
            RevealConfig.InputConfig input = recipe.inputs().getFirst();
            if (matches(first, input)) {
                first.shrink(1);
            } else if (matches(second, input)) {
                second.shrink(1);
            }
            return;
        }

        first.shrink(1);
        second.shrink(1);
    }

    /**
     * Carries the translation key and its string arguments next to the built component, so the key
     * and arguments can be read without the component.
     */
    public record MatchStatus(boolean matched, Component message, String key, List<String> args) {
        public static MatchStatus match(String key, String... args) {
            List<String> values = List.of(args);
            return new MatchStatus(true, statusComponent(key, values), key, values);
        }

        public static MatchStatus message(String key, String... args) {
            List<String> values = List.of(args);
            return new MatchStatus(false, statusComponent(key, values), key, values);
        }
    }

    public record RevealResult(boolean success, Component message, String category, String entry, String key,
                               List<String> args) {
        public static RevealResult success(String key, String category, String entry, String... args) {
            List<String> values = List.of(args);
            return new RevealResult(true, statusComponent(key, values), category, entry, key, values);
        }

        /**
         * Failures carry empty strings for category and entry.
         */
        public static RevealResult fail(String key, String... args) {
            List<String> values = List.of(args);
            return new RevealResult(false, statusComponent(key, values), "", "", key, values);
        }
    }
}
