// Stand-in for Minecraft 1.21.1's FormattedCharSequence (not the real class): a line of plain text, as produced by Font.split.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
