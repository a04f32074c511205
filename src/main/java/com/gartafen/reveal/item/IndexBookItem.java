/*
 * Handles use of the index book on the server: sneaking opens the codex menu, otherwise the index
 * view is sent to the client. Opening the index first merges the unlocked record ids from the
 * player's saved data and from the index books they hold. It then adds each category's starter
 * records from the config and merges again. The merged set is written back to the player and to
 * the books. The result goes to the client as one OpenIndexPayload of entries, recipe hints and
 * log lines, in which a hidden category appears only once something in it is unlocked.
 */
package com.gartafen.reveal.item;

import com.gartafen.reveal.RecordStore;
import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.data.StoryEntry;
import com.gartafen.reveal.menu.RevealCodexMenu;
import com.gartafen.reveal.network.OpenIndexPayload;
import com.gartafen.reveal.registry.ModItems;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public class IndexBookItem extends Item {
    public IndexBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Menus and payloads are produced only on the server; on the client the method just
        // returns the sided success result.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (player.isShiftKeyDown()) {
                openCodex(serverPlayer);
            } else {
                openIndex(serverPlayer);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public static void openCodex(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new RevealCodexMenu(containerId, inventory),
                Component.translatable("screen.reveal.codex")));
    }

    public static void openIndex(ServerPlayer player) {
        // The set returned here is the one addInitialRecords extends in place; the second
        // synchronizeProgress call re-reads data and books so the ids sent to the client include
        // any starter records just added.
        Set<String> before = synchronizeProgress(player);
        // A null player makes the sound play for everyone nearby, the opening player included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.CHISELED_BOOKSHELF_PICKUP, SoundSource.PLAYERS,
                0.55F, 1.1F);
        addInitialRecords(player, before);
        Set<String> unlocked = synchronizeProgress(player);
        PlayerRevealData data = PlayerRevealData.get(player);
        Set<String> unread = data.unread();
        // Entries whose category is missing from the current config are dropped, hidden categories
        // are dropped until unlocked, and every remaining entry carries its own unlocked and
        // unread flags.
        PacketDistributor.sendToPlayer(player, new OpenIndexPayload(
                StoryDatabase.allEntries().stream()
                        .filter(entry -> RevealConfig.current().hasCategory(entry.category()))
                        .filter(entry -> shouldShowCategory(entry.category(), unlocked))
                .map(entry -> entryPayload(entry, unlocked.contains(entry.id()), unread.contains(entry.id())))
                .toList(),
                recipePayloads(unlocked),
                data.logs().stream()
                        .map(entry -> new OpenIndexPayload.LogPayload(entry.type(), entry.detail(), entry.count(), entry.gameTime()))
                        .toList()));
    }

    /**
     * Returns early when the config grants no starter records or the player already has all of
     * them, so repeated opens do not rewrite data; otherwise it mutates the caller's set as well
     * as saving.
     */
    private static void addInitialRecords(ServerPlayer player, Set<String> current) {
        Set<String> initial = initialRecords();
        if (initial.isEmpty() || current.containsAll(initial)) {
            return;
        }
        current.addAll(initial);
        PlayerRevealData data = PlayerRevealData.get(player);
        data.addAll(initial);
        PlayerRevealData.save(player, data);
        RecordStore.setAllIndexBooks(player, current);
    }

    /**
     * A category that is not hidden and has initialUnlocked 3 contributes the first three ids from
     * entriesForCategory; a hidden category contributes none, whatever its limit. The
     * LinkedHashSet keeps config order and drops duplicates.
     */
    private static Set<String> initialRecords() {
        Set<String> ids = new LinkedHashSet<>();
        RevealConfig.ConfigData config = RevealConfig.current();
        for (String category : config.categories().keySet()) {
            int limit = config.hidden(category) ? 0 : config.initialUnlocked(category);
            if (limit <= 0) {
                continue;
            }
            StoryDatabase.entriesForCategory(category).stream()
                    .limit(limit)
                    .map(StoryEntry::id)
                    .forEach(ids::add);
        }
        return ids;
    }

    /**
     * A hidden category becomes visible once any unlocked id starts with its name and a slash,
     * e.g. hidden "ruins" shows after "ruins/gate" is unlocked; recipe targets use the same test.
     */
    private static boolean shouldShowCategory(String category, Set<String> unlocked) {
        if (!RevealConfig.current().hidden(category)) {
            return true;
        }
        String prefix = category + "/";
        return unlocked.stream().anyMatch(id -> id.startsWith(prefix));
    }

    /**
     * Category display name and icon are read from the live config, and both icons are sent as
     * strings.
     */
    private static OpenIndexPayload.EntryPayload entryPayload(StoryEntry entry, boolean unlocked, boolean unread) {
        return new OpenIndexPayload.EntryPayload(
                entry.id(),
                entry.title(),
                entry.category(),
                RevealConfig.current().displayName(entry.category()),
                RevealConfig.current().icon(entry.category()).toString(),
                entry.icon().toString(),
                entry.order(),
                unlocked,
                unread);
    }

    /**
     * Only recipes whose target category is visible are sent; each input becomes a tag flag plus
     * either the tag id or the item id as text.
     */
    private static List<OpenIndexPayload.RecipePayload> recipePayloads(Set<String> unlocked) {
        return RevealConfig.current().recipes().stream()
                .filter(recipe -> shouldShowCategory(recipe.target(), unlocked))
                .map(recipe -> new OpenIndexPayload.RecipePayload(
                recipe.target(),
                recipe.targetEntry(),
                recipe.inputs().stream()
                        .map(input -> new OpenIndexPayload.InputPayload(
                                input.isTag(),
                                input.isTag() ? input.tag().toString() : input.item().toString()))
                        .toList(),
                recipe.consumeInputs(),
                recipe.hintVisibility().id(),
                recipe.unlockType().id(),
                recipe.triggerValue()))
                .toList();
    }

    /**
     * Builds the union of the player's saved records and every index book in the main inventory,
     * saves it back to the player, and passes it to setAllIndexBooks. It returns a mutable set
     * that callers may extend.
     */
    private static Set<String> synchronizeProgress(ServerPlayer player) {
        PlayerRevealData data = PlayerRevealData.get(player);
        Set<String> merged = new LinkedHashSet<>(data.records());
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.INDEX_BOOK.get())) {
                merged.addAll(RecordStore.records(stack));
            }
        }
        // The main inventory list does not include the offhand, so a book held there is read
        // separately.
        ItemStack offhand = player.getOffhandItem();
        if (offhand.is(ModItems.INDEX_BOOK.get())) {
            merged.addAll(RecordStore.records(offhand));
        }
        data.addAll(merged);
        PlayerRevealData.save(player, data);
        RecordStore.setAllIndexBooks(player, merged);
        return merged;
    }
}
