/*
 * Builds story-page items and reads and writes the string records kept in an item's custom data
 * component. A page carries either a Category and Entry pair or an Owner with a Records list, and
 * index books carry a Records list. The public methods all go through customTag, edit the tag it
 * returns and then set the component again, because a tag read from the stack is not written back
 * by itself. Story ids have the form "category/entry": storyId builds them and parseStoryId splits
 * them back apart.
 */
package com.gartafen.reveal;

import com.gartafen.reveal.registry.ModItems;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class RecordStore {
    private static final String RECORDS = "Records";
    private static final String CATEGORY = "Category";
    private static final String ENTRY = "Entry";
    private static final String OWNER = "Owner";

    private RecordStore() {
    }

    public static ItemStack createStoryPage(String category, String entry) {
        ItemStack stack = new ItemStack(ModItems.STORY_PAGE.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(CATEGORY, category);
        tag.putString(ENTRY, entry);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * The Owner tag is set on the stack first, and setRecords then reads that custom data back and
     * adds Records to it, so the page ends up with both keys.
     */
    public static ItemStack createSharedStoryPage(String owner, Set<String> records) {
        ItemStack stack = new ItemStack(ModItems.STORY_PAGE.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(OWNER, owner);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        setRecords(stack, records);
        return stack;
    }

    public static boolean isSharedStoryPage(ItemStack stack) {
        return customTag(stack).contains(OWNER, Tag.TAG_STRING);
    }

    public static String sharedOwner(ItemStack stack) {
        return customTag(stack).getString(OWNER);
    }

    public static String storyId(String category, String entry) {
        return category + "/" + entry;
    }

    /**
     * A missing key reads as an empty string, so a stack without a Category or an Entry yields ""
     * instead of a half-built id such as "lore/".
     */
    public static String storyId(ItemStack stack) {
        CompoundTag tag = customTag(stack);
        String category = tag.getString(CATEGORY);
        String entry = tag.getString(ENTRY);
        if (category.isBlank() || entry.isBlank()) {
            return "";
        }
        return storyId(category, entry);
    }

    public static String storyCategory(ItemStack stack) {
        return customTag(stack).getString(CATEGORY);
    }

    public static String storyEntry(ItemStack stack) {
        return customTag(stack).getString(ENTRY);
    }

    /**
     * Returns a fresh insertion-ordered set, so callers may change it freely. When the stack has
     * no Records list, the set is empty.
     */
    public static Set<String> records(ItemStack stack) {
        Set<String> records = new LinkedHashSet<>();
        CompoundTag tag = customTag(stack);
        if (!tag.contains(RECORDS, Tag.TAG_LIST)) {
            return records;
        }

        ListTag list = tag.getList(RECORDS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            records.add(list.getString(i));
        }
        return records;
    }

    /**
     * Writes the ids in sorted order, so the same set always gives the same list whatever order
     * the caller's set had. Any Records list already on the stack is replaced, and the other
     * custom keys are kept.
     */
    public static void setRecords(ItemStack stack, Set<String> records) {
        CompoundTag tag = customTag(stack);
        ListTag list = new ListTag();
        records.stream().sorted().forEach(id -> list.add(StringTag.valueOf(id)));
        tag.put(RECORDS, list);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Writes the stack only when the id is new, so adding a duplicate leaves the stack as it was
     * and returns false.
     */
    public static boolean addRecord(ItemStack stack, String id) {
        Set<String> records = records(stack);
        boolean added = records.add(id);
        if (added) {
            setRecords(stack, records);
        }
        return added;
    }

    /**
     * Checks the main inventory list and then the offhand, which is held outside that list. Each
     * index book found gets the id through addRecord.
     */
    public static void addToAllIndexBooks(ServerPlayer player, String id) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.INDEX_BOOK.get())) {
                addRecord(stack, id);
            }
        }

        ItemStack offhand = player.getOffhandItem();
        if (offhand.is(ModItems.INDEX_BOOK.get())) {
            addRecord(offhand, id);
        }
    }

    /**
     * Overwrites every index book in the main inventory and offhand with the same set, so the
     * books mirror the player's saved records.
     */
    public static void setAllIndexBooks(ServerPlayer player, Set<String> records) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.INDEX_BOOK.get())) {
                setRecords(stack, records);
            }
        }

        ItemStack offhand = player.getOffhandItem();
        if (offhand.is(ModItems.INDEX_BOOK.get())) {
            setRecords(offhand, records);
        }
    }

    /**
     * The limit of 2 splits only at the first slash, so "lore/a/b" becomes namespace "lore" with
     * path "a/b". An id with no slash gives "reveal:invalid".
     */
    public static ResourceLocation parseStoryId(String id) {
        String[] parts = id.split("/", 2);
        if (parts.length != 2) {
            return ResourceLocation.fromNamespaceAndPath("reveal", "invalid");
        }
        return ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
    }

    private static CompoundTag customTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
