package com.gartafen.reveal.menu;

import com.gartafen.reveal.RevealGameLogic;
import com.gartafen.reveal.network.RevealNetwork;
import com.gartafen.reveal.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The codex container: slots 0 and 1 are the two clue slots, 2 to 37 the player's inventory (main rows, then
 * hotbar). On the server every change of the clue slots sends the preview status to the player.
 */
public class RevealCodexMenu extends AbstractContainerMenu {
    private static final int CLUE_SLOTS = 2;
    private static final int PLAYER_SLOTS_END = CLUE_SLOTS + 36;

    private final Player player;
    private final Container inputs = new SimpleContainer(CLUE_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            RevealCodexMenu.this.slotsChanged(this);
        }
    };

    public RevealCodexMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(containerId, inventory);
    }

    public RevealCodexMenu(int containerId, Inventory inventory) {
        super(ModMenus.REVEAL_CODEX.get(), containerId);
        this.player = inventory.player;
        // Positions match RevealCodexScreen: clue A at 120, clue B at 222, inventory rows from (99, 160), hotbar at 218.
        addSlot(new Slot(inputs, 0, 120, 58));
        addSlot(new Slot(inputs, 1, 222, 58));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, 99 + column * 18, 160 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 99 + column * 18, 218));
        }
    }

    public Container inputs() {
        return inputs;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputs && player instanceof ServerPlayer serverPlayer) {
            sendStatus(serverPlayer);
        }
    }

    /** Runs the reveal on the two clue stacks and returns the message for the player's chat. */
    public Component reveal(ServerPlayer player) {
        RevealGameLogic.RevealResult result = RevealGameLogic.reveal(inputs.getItem(0), inputs.getItem(1), player);
        // reveal shrinks the stacks in place, so the container is told they changed.
        inputs.setChanged();
        return result.message();
    }

    private void sendStatus(ServerPlayer player) {
        RevealGameLogic.MatchStatus status = RevealGameLogic.preview(inputs.getItem(0), inputs.getItem(1), player);
        RevealNetwork.sendCodexStatus(player, status.key(), status.args(), status.matched());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < CLUE_SLOTS
                ? moveItemStackTo(stack, CLUE_SLOTS, PLAYER_SLOTS_END, true)
                : moveItemStackTo(stack, 0, CLUE_SLOTS, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closing the codex never loses clues: they go back to the inventory, or drop when it is full.
        clearContainer(player, inputs);
    }
}
