// Stand-in for Minecraft 1.21.1's ListTag (not the real class): a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library class, which is a java.util.List of tags, this is a plain class with only
 * these members.
 */
public class ListTag implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    public int size() {
        return elements.size();
    }

    public boolean add(Tag tag) {
        if (!elements.isEmpty() && elements.getFirst().getId() != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + elementType());
        }
        return elements.add(tag);
    }

    public String getString(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof StringTag string ? string.value() : "";
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    int elementType() {
        return elements.isEmpty() ? 0 : elements.getFirst().getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        elements.forEach(element -> copy.elements.add(element.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && list.elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return elements.toString().replace(", ", ",");
    }
}
