/*
 * The codex is opened from this item only on the server, which owns the menu; on the client the
 * use is only reported as handled.
 */
package com.gartafen.reveal.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Item that opens the codex menu when used; the menu is opened on the server only.
 */
public class RevealCodexItem extends Item {
    public RevealCodexItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            IndexBookItem.openCodex(serverPlayer);
        }
        // sidedSuccess answers SUCCESS on the client and CONSUME on the server, and the held stack
        // is returned as it was.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
