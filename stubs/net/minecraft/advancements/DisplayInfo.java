// Stand-in for Minecraft 1.21.1's DisplayInfo (not the real class): an advancement's title.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public class DisplayInfo {
    private final Component title;

    public DisplayInfo(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}
