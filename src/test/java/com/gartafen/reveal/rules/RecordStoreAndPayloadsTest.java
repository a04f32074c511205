/*
 * Tests two things without a player. RecordStore's shared story pages must keep their owner when
 * records change and return records in sorted order. Each network payload's StreamCodec must
 * decode exactly what it encoded and consume every written byte. Editor payloads sent by the
 * client must fail with an IndexOutOfBoundsException when a list count claims more elements than
 * the buffer holds.
 */
package com.gartafen.reveal.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.RecordStore;
import com.gartafen.reveal.TestHost;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.network.*;
import com.gartafen.reveal.network.OpenIndexPayload.EntryPayload;
import com.gartafen.reveal.network.OpenIndexPayload.InputPayload;
import com.gartafen.reveal.network.OpenIndexPayload.LogPayload;
import com.gartafen.reveal.network.OpenIndexPayload.RecipePayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordStoreAndPayloadsTest {
    @TempDir static Path gameDir;

    @BeforeAll
    static void boot() {
        TestHost.boot(gameDir);
    }

    @Test
    void sharedPageKeepsItsOwnerWhenRecordsChange() {
        // setRecords replaces the page's records, and addRecord returns true only when the record
        // is new.
        ItemStack page = RecordStore.createSharedStoryPage("Dev", Set.of("a/b"));
        RecordStore.setRecords(page, Set.of("c/d", "a/b"));
        assertTrue(RecordStore.addRecord(page, "e/f"));
        assertFalse(RecordStore.addRecord(page, "e/f"));
        assertTrue(RecordStore.isSharedStoryPage(page));
        assertEquals("Dev", RecordStore.sharedOwner(page));
        // The set is added out of order, yet a/b, c/d, e/f come back in sorted order.
        assertEquals(List.of("a/b", "c/d", "e/f"), List.copyOf(RecordStore.records(page)));
    }

    /**
     * Encodes the payload, decodes it from the same buffer, and requires an equal value with no
     * readable bytes left over. A codec that writes more than it reads fails here, and the
     * payload's class name is shown.
     */
    static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        assertEquals(0, buf.readableBytes(), payload.getClass().getSimpleName());
    }

    @Test
    void everyPayloadSurvivesItsStreamCodec() {
        roundTrip(DeleteEditorCategoryPayload.STREAM_CODEC, new DeleteEditorCategoryPayload("whisper"));
        roundTrip(DeleteEditorEntryPayload.STREAM_CODEC, new DeleteEditorEntryPayload("whisper", "deep_dark"));
        roundTrip(DeleteEditorRecipePayload.STREAM_CODEC, new DeleteEditorRecipePayload(300));
        roundTrip(ExportProgressPayload.STREAM_CODEC, new ExportProgressPayload());
        roundTrip(RevealButtonPayload.STREAM_CODEC, new RevealButtonPayload());
        // These two payloads are built from the loaded story database rather than from literals.
        roundTrip(OpenEditorPayload.STREAM_CODEC, OpenEditorPayload.from(StoryDatabase.allEntries()));
        roundTrip(OpenStoryPayload.STREAM_CODEC, OpenStoryPayload.from(StoryDatabase.get("vanilla_tips", "food").orElseThrow()));
        // The log time 3 × 24000 + 5 = 72005 ticks is day 3 plus 5 ticks in Minecraft's 24000-tick
        // days. The entries mix true and false flags and a large count of 1200, so each field must
        // survive the round trip.
        roundTrip(OpenIndexPayload.STREAM_CODEC, new OpenIndexPayload(
                List.of(new EntryPayload("a/b", "T", "a", "A", "minecraft:book", "minecraft:paper", 3, true, false),
                        new EntryPayload("a/c", "U", "a", "A", "minecraft:book", "minecraft:clock", 1200, false, true)),
                List.of(new RecipePayload("a", "b", List.of(new InputPayload(true, "minecraft:music_discs"),
                        new InputPayload(false, "minecraft:paper")), false, "entry", "kill_entity", "minecraft:zombie")),
                List.of(new LogPayload("unlock", "T", 2, 3L * 24000 + 5))));
        roundTrip(RequestOpenInterfacePayload.STREAM_CODEC, new RequestOpenInterfacePayload(true));
        roundTrip(RequestStoryPayload.STREAM_CODEC, new RequestStoryPayload("whisper/deep_dark"));
        roundTrip(SaveEditorCategoryPayload.STREAM_CODEC, new SaveEditorCategoryPayload("c", "Cat", "minecraft:book", "random", true, 2, -1));
        roundTrip(SaveEditorEntryPayload.STREAM_CODEC, new SaveEditorEntryPayload("c", "e", "T", "minecraft:paper", 4, 9, -1, List.of("one", "two")));
        roundTrip(SaveEditorRecipePayload.STREAM_CODEC, new SaveEditorRecipePayload(-1, "c", "e",
                List.of("minecraft:paper", "#minecraft:music_discs"), true, "category", "materials", ""));
        roundTrip(SyncCodexStatusPayload.STREAM_CODEC, new SyncCodexStatusPayload("message.reveal.success_xp", List.of("T", "5"), true));
    }

    /** A list count past the bytes sent ends in a decode error, never in one huge allocation. */
    static <T> void hugeCountIsRefused(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payloadWithEmptyList) {
        // The payload is encoded with an empty list first.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payloadWithEmptyList);
        // The final byte of the encoding is removed and Integer.MAX_VALUE is written as a VarInt
        // in its place. Decoding must then run out of bytes and throw, rather than trust the
        // count.
        buf.writerIndex(buf.writerIndex() - 1);
        ByteBufCodecs.VAR_INT.encode(buf, Integer.MAX_VALUE);
        assertThrows(IndexOutOfBoundsException.class, () -> codec.decode(buf));
    }

    @Test
    void editorPayloadsFromTheClientRefuseAHugeListCount() {
        // Both editor save payloads that carry a list are checked, each built with that list
        // empty.
        hugeCountIsRefused(SaveEditorEntryPayload.STREAM_CODEC, new SaveEditorEntryPayload("c", "e", "T", "minecraft:paper", 4, 9, -1, List.of()));
        hugeCountIsRefused(SaveEditorRecipePayload.STREAM_CODEC, new SaveEditorRecipePayload(-1, "c", "e", List.of(), true, "category", "materials", ""));
    }
}
