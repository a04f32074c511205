/*
 * Implements the story page item, which has two forms. A shared page carries an owner name and a
 * set of record ids; using it imports the ids that exist in StoryDatabase into the player's data,
 * logs the import, updates the index books and consumes one page. Any other page names one
 * category and entry: it takes the entry's title as its item name, and using it sends that story
 * to the client.
 */
package com.gartafen.reveal.item;

import com.gartafen.reveal.RecordStore;
import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.network.RevealNetwork;
import com.gartafen.reveal.registry.ModItems;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class StoryPageItem extends Item {
    public StoryPageItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Shared pages keep the default item name; single pages use the entry title.
        if (RecordStore.isSharedStoryPage(stack)) {
            return super.getName(stack);
        }
        String category = RecordStore.storyCategory(stack);
        String entryId = RecordStore.storyEntry(stack);
        // If the category and entry pair is not in StoryDatabase, the default item name is used.
        return StoryDatabase.get(category, entryId)
                .<Component>map(entry -> Component.literal(entry.title()))
                .orElseGet(() -> super.getName(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (RecordStore.isSharedStoryPage(stack)) {
            // The count is the raw number of ids on the page, including any that no longer match a
            // story.
            tooltip.add(Component.translatable("tooltip.reveal.shared_page",
                    RecordStore.sharedOwner(stack),
                    RecordStore.records(stack).size()).withStyle(ChatFormatting.GRAY));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All effects happen on the server, and only for a stack that really is a story page.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer && stack.is(ModItems.STORY_PAGE.get())) {
            if (RecordStore.isSharedStoryPage(stack)) {
                // Ids are in "category/entry" form; any that do not resolve to a stored story are
                // left out of the import.
                Set<String> importable = RecordStore.records(stack).stream()
                        .filter(StoryPageItem::storyExists)
                        .collect(Collectors.toSet());
                PlayerRevealData data = PlayerRevealData.get(serverPlayer);
                // data.add returns true only for ids the player lacked, so the logged count is the
                // number of new discoveries; the log line is written even when that count is zero.
                int newlyDiscovered = 0;
                for (String record : importable) {
                    if (data.add(record)) {
                        newlyDiscovered++;
                    }
                }
                data.addLog("import", RecordStore.sharedOwner(stack), newlyDiscovered, level.getDayTime());
                PlayerRevealData.save(serverPlayer, data);
                // The player's full record set, not just the imported ids, goes to
                // setAllIndexBooks after saving.
                RecordStore.setAllIndexBooks(serverPlayer, data.records());
                stack.shrink(1);
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.55F, 1.0F);
                // This branch runs only on the server, hence the fixed false.
                return InteractionResultHolder.sidedSuccess(stack, false);
            }
            String category = RecordStore.storyCategory(stack);
            String entry = RecordStore.storyEntry(stack);
            // A page with a blank category or entry does nothing when used.
            if (!category.isBlank() && !entry.isBlank()) {
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.55F, 1.0F);
                RevealNetwork.sendStory(serverPlayer, category, entry);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static boolean storyExists(String qualified) {
        // Splitting at most once keeps later slashes in the entry: "ruins/gate/east" gives "ruins"
        // and "gate/east", while an id with no slash gives one part and counts as missing.
        String[] parts = qualified.split("/", 2);
        return parts.length == 2 && StoryDatabase.get(parts[0], parts[1]).isPresent();
    }
}
