/*
 * Immutable story loaded from config, named by category and entry. id() builds its record id from
 * both through RecordStore.
 */
package com.gartafen.reveal.data;

import com.gartafen.reveal.RecordStore;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record StoryEntry(String category, String entry, String title, ResourceLocation icon,
                         int weight, int order, int experienceReward, List<StoryPageData> pages) {
    public String id() {
        return RecordStore.storyId(category, entry);
    }
}
