// Stand-in for Minecraft 1.21.1's AdvancementTree (not the real class): the advancements the stand-in world has,
// with their vanilla titles.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class AdvancementTree {
    /**
     * A fixed list of five vanilla advancements, unlike the real tree, which is filled from the
     * advancements the server sends.
     */
    public static final AdvancementTree VANILLA = new AdvancementTree(List.of(
            "story/root", "story/mine_stone", "story/smelt_iron", "story/enter_the_nether", "adventure/kill_a_mob"));

    private final Map<ResourceLocation, AdvancementNode> nodes = new LinkedHashMap<>();

    private AdvancementTree(List<String> paths) {
        for (String path : paths) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
            Component title = Component.translatable("advancements." + path.replace('/', '.') + ".title");
            nodes.put(id, new AdvancementNode(new AdvancementHolder(id, new Advancement(Optional.of(new DisplayInfo(title))))));
        }
    }

    public Collection<AdvancementNode> nodes() {
        return nodes.values();
    }

    public AdvancementNode get(ResourceLocation id) {
        return nodes.get(id);
    }
}
