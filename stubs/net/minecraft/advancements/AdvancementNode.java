// Stand-in for Minecraft 1.21.1's AdvancementNode (not the real class).
package net.minecraft.advancements;

public class AdvancementNode {
    private final AdvancementHolder holder;

    public AdvancementNode(AdvancementHolder holder) {
        this.holder = holder;
    }

    public AdvancementHolder holder() {
        return holder;
    }

    public Advancement advancement() {
        return holder.value();
    }
}
