// Stand-in for Minecraft 1.21.1's FormattedText (not the real interface): text a Font can measure.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
