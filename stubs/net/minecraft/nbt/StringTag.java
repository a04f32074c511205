// Stand-in for Minecraft 1.21.1's StringTag (not the real class).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        // The game may use single quotes instead.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
