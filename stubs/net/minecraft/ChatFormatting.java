// Stand-in for Minecraft 1.21.1's ChatFormatting (not the real enum): colours are not shown on the console.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    WHITE
}
