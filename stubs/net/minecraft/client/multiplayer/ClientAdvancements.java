// Stand-in for Minecraft 1.21.1's ClientAdvancements (not the real class).
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementTree;

public class ClientAdvancements {
    public AdvancementTree getTree() {
        return AdvancementTree.VANILLA;
    }
}
