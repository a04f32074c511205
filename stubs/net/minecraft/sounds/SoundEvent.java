// Stand-in for Minecraft 1.21.1's SoundEvent (not the real class).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
