// Stand-in for Minecraft 1.21.1's Font (not the real class): a fixed-width font, 6 px per character and 9 px per line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return text == null ? 0 : width(text.getString());
    }

    /** Wraps at spaces; a word longer than maxWidth is broken by characters; '\n' starts a new line. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > maxChars) {
                int breakAt = rest.lastIndexOf(' ', maxChars);
                if (breakAt > 0) {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, breakAt)));
                    rest = rest.substring(breakAt + 1);
                } else {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, maxChars)));
                    rest = rest.substring(maxChars);
                }
            }
            lines.add(FormattedCharSequence.forward(rest));
        }
        return lines;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }
}
