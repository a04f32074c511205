// Stand-in for Minecraft 1.21.1's Biome (not the real class): only its registry id matters here.
package net.minecraft.world.level.biome;

public class Biome {
}
