// Stand-in for Minecraft 1.21.1's AbstractContainerMenu (not the real class): slots, the carried stack,
// plain and shift clicks, and what closing does.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    /**
     * The container id is dropped here, while Minecraft's menu keeps it in a public containerId
     * field.
     */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    /**
     * Empty here, while Minecraft's menu broadcasts its changes to listeners when a container's
     * slots change.
     */
    public void slotsChanged(Container container) {
    }

    /** Left button takes or places the whole stack, right button half or one; shift moves through quickMoveStack. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Any id outside the slot list is ignored here, whereas in Minecraft a click outside the
        // window drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            // Quick move runs once here, while Minecraft repeats quickMoveStack as long as it
            // returns a stack matching what is still in the slot.
            quickMoveStack(player, slotId);
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty()) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(carried)) {
                slot.set(carried.split(button == 0 ? carried.getCount() : 1));
            }
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
            int moved = Math.min(room, button == 0 ? carried.getCount() : 1);
            if (moved > 0) {
                inSlot.grow(moved);
                carried.shrink(moved);
                slot.setChanged();
            }
        } else if (slot.mayPlace(carried)) {
            ItemStack taken = slot.remove(inSlot.getCount());
            slot.set(carried);
            carried = taken;
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    /** Merges into matching slots in [start, end), then into empty ones; true when anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack)) {
                    int amount = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                    if (amount > 0) {
                        target.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
                if (stack.isEmpty()) {
                    break;
                }
            }
        }
        return moved;
    }

    /** Returns the carried stack to the player, or drops it. */
    public void removed(Player player) {
        giveOrDrop(player, carried);
        carried = ItemStack.EMPTY;
    }

    /** Gives every stack left in the container back to the player; what does not fit is dropped. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            giveOrDrop(player, container.removeItemNoUpdate(i));
        }
    }

    private static void giveOrDrop(Player player, ItemStack stack) {
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.spawnAtLocation(stack);
        }
    }
}
