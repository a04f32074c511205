// Stand-in for Minecraft 1.21.1's NarratableEntry (not the real class): a marker for narratable widgets; narration does nothing here.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
