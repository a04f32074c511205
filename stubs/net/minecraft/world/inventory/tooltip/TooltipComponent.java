// Stand-in for Minecraft 1.21.1's TooltipComponent (not the real interface).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
