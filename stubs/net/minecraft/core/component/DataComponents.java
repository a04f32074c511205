// Stand-in for Minecraft 1.21.1's DataComponents (not the real class): only minecraft:custom_data.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>() {
        @Override
        public String toString() {
            return "minecraft:custom_data";
        }
    };

    private DataComponents() {
    }
}
