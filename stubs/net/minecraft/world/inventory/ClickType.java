// Stand-in for Minecraft 1.21.1's ClickType (not the real enum): plain and shift clicks.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
