// Stand-in for Minecraft 1.21.1's BlockPos (not the real class): a block position.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
