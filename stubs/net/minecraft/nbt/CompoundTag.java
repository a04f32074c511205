// Stand-in for Minecraft 1.21.1's CompoundTag (not the real class): named tags, with the game's defaults for missing keys.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private record Value(byte id, Object value) implements Tag {
        @Override
        public byte getId() {
            return id;
        }

        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public String toString() {
            return id == TAG_BYTE ? value + "b" : id == TAG_LONG ? value + "L" : String.valueOf(value);
        }
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new Value((byte) TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        tags.put(key, new Value((byte) TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new Value((byte) TAG_LONG, value));
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    /**
     * An exact type id is needed here; the game also takes 99 for any numeric type, which never
     * matches in this stub.
     */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.value() : "";
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof Value value && value.id() == TAG_BYTE && (byte) value.value() != 0;
    }

    /**
     * As in getBoolean and getLong, only a tag of this exact type is read; the game converts any
     * numeric tag, so a long read here gives 0.
     */
    public int getInt(String key) {
        return tags.get(key) instanceof Value value && value.id() == TAG_INT ? (int) value.value() : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof Value value && value.id() == TAG_LONG ? (long) value.value() : 0L;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && compound.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
