// Stand-in for Minecraft 1.21.1's Advancement (not the real record).
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
