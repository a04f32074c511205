/*
 * Turns client-bound network payloads into screen changes: opening the index book, a story, the
 * story editor, or updating the status line of an open codex screen. The last index payload, page
 * and category are kept in static fields, so that opening a story can mark that entry read and
 * give the story screen the index state to go back to. openIndex resets that state, and the two
 * static setters let screens record where the reader was. Editor payloads first reach an optional
 * JEI plugin by reflection, then either refresh the open editor or open a new one.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.network.ClientPayloadBridge;
import com.gartafen.reveal.network.OpenEditorPayload;
import com.gartafen.reveal.network.OpenIndexPayload;
import com.gartafen.reveal.network.OpenStoryPayload;
import com.gartafen.reveal.network.SyncCodexStatusPayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ClientPayloadBridgeImpl implements ClientPayloadBridge {
    private static OpenIndexPayload lastIndexPayload;
    private static int lastIndexPage;
    private static String lastIndexCategory = "";

    @Override
    public void openStory(OpenStoryPayload payload) {
        // markEntryRead returns the same instance when nothing changes; storing its result keeps
        // the cached index in step, so going back shows the entry as read. If no index was opened
        // yet, null passes through to the story screen.
        OpenIndexPayload updatedIndex = markEntryRead(lastIndexPayload, payload.id());
        lastIndexPayload = updatedIndex;
        Minecraft.getInstance().setScreen(new StoryReadScreen(payload, updatedIndex, lastIndexPage, lastIndexCategory));
    }

    @Override
    public void openIndex(OpenIndexPayload payload) {
        lastIndexPayload = payload;
        // A fresh index payload always starts on the first page with no category selected.
        lastIndexPage = 0;
        lastIndexCategory = "";
        Minecraft.getInstance().setScreen(new IndexBookScreen(payload));
    }

    @Override
    public void openEditor(OpenEditorPayload payload) {
        refreshJei(payload);
        Minecraft minecraft = Minecraft.getInstance();
        // When an editor is already showing, its refreshed(payload) builds the next screen instead
        // of a brand-new editor.
        StoryEditorScreen next = minecraft.screen instanceof StoryEditorScreen editor
                ? editor.refreshed(payload)
                : new StoryEditorScreen(payload);
        minecraft.setScreen(next);
    }

    @Override
    public void syncCodexStatus(SyncCodexStatusPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // Status updates matter only while the codex screen is open; otherwise the payload is
        // dropped.
        if (minecraft.screen instanceof RevealCodexScreen screen) {
            screen.setStatus(Component.translatable(payload.key(), payload.args().toArray()), payload.matched());
        }
    }

    private static void refreshJei(OpenEditorPayload payload) {
        try {
            // Looked up by name so the plugin class is never linked directly; catching Throwable
            // covers a missing class, a linkage error and any failure inside the invoked static
            // method (hence the null receiver).
            Class<?> plugin = Class.forName("com.gartafen.reveal.jei.RevealJeiPlugin");
            Method refresh = plugin.getMethod("refreshFromEditorPayload", OpenEditorPayload.class);
            refresh.invoke(null, payload);
        } catch (Throwable ignored) {
            // JEI integration is optional; ignore when it is absent or fails.
        }
    }

    public static void setLastIndexPage(int page) {
        // Negative pages clamp to zero, e.g. -3 becomes 0.
        lastIndexPage = Math.max(0, page);
    }

    public static void setLastIndexState(String category, int page) {
        // Null is stored as "", the same value openIndex resets to.
        lastIndexCategory = category == null ? "" : category;
        lastIndexPage = Math.max(0, page);
    }

    /**
     * Builds a new payload only if some unread entry has this id; otherwise, or when index or id
     * is null, the original instance is returned.
     */
    private static OpenIndexPayload markEntryRead(OpenIndexPayload index, String entryId) {
        if (index == null || entryId == null) {
            return index;
        }

        List<OpenIndexPayload.EntryPayload> entries = new ArrayList<>(index.entries().size());
        boolean changed = false;
        for (OpenIndexPayload.EntryPayload entry : index.entries()) {
            // Every unread entry with a matching id is rebuilt with unread set to false,
            // duplicates included; entries already read are kept as they are.
            if (entry.unread() && entry.id().equals(entryId)) {
                entries.add(new OpenIndexPayload.EntryPayload(
                        entry.id(),
                        entry.title(),
                        entry.category(),
                        entry.categoryDisplayName(),
                        entry.categoryIcon(),
                        entry.icon(),
                        entry.order(),
                        entry.unlocked(),
                        false
                ));
                changed = true;
            } else {
                entries.add(entry);
            }
        }
        // List.copyOf makes the rebuilt entry list unmodifiable; recipes and logs are carried over
        // untouched.
        return changed ? new OpenIndexPayload(List.copyOf(entries), index.recipes(), index.logs()) : index;
    }
}
