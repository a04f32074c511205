// Stand-in for Minecraft 1.21.1's ItemEntity (not the real class): an item dropped into the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.item.ItemStack;

public record ItemEntity(ItemStack stack) {
}
