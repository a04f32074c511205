// Stand-in for Minecraft 1.21.1's ProfilerFiller (not the real interface).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
