// Stand-in for Minecraft 1.21.1's NarrationElementOutput (not the real class): narration is not spoken here, so it has no members.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
