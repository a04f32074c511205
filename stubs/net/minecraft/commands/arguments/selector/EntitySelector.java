// Stand-in for Minecraft 1.21.1's EntitySelector (not the real class): here only a player name.
package net.minecraft.commands.arguments.selector;

public record EntitySelector(String playerName) {
}
