// Stand-in for Minecraft 1.21.1's EntityType (not the real class).
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class EntityType<T extends Entity> {
    private final String descriptionId;

    public EntityType(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }
}
