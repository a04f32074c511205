/*
 * Tests PlayerRevealData persistence on a single host. Legacy progress kept as a top-level
 * reveal_progress compound must be moved under PlayerPersisted when the data is read. The recent
 * list keeps the newest 12 records and the log the newest 50, both in memory and after a save and
 * reload.
 */
package com.gartafen.reveal.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.TestHost;
import com.gartafen.reveal.data.PlayerRevealData;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import launcher.Host;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerRevealDataTest {
    @TempDir static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
    }

    @Test
    void legacyTopLevelProgressMovesIntoPlayerPersisted() {
        CompoundTag persistent = host.player().getPersistentData();
        // Removing PlayerPersisted leaves only the legacy compound for get to find.
        persistent.remove("PlayerPersisted");
        CompoundTag legacy = new CompoundTag();
        ListTag records = new ListTag();
        records.add(StringTag.valueOf("vanilla_tips/food"));
        legacy.put("Records", records);
        persistent.put("reveal_progress", legacy);

        // The get call itself performs the move: the legacy tag is gone afterwards and its record
        // sits under PlayerPersisted.
        assertTrue(PlayerRevealData.get(host.player()).records().contains("vanilla_tips/food"));
        assertFalse(persistent.contains("reveal_progress", Tag.TAG_COMPOUND));
        assertEquals("vanilla_tips/food", persistent.getCompound("PlayerPersisted").getCompound("reveal_progress")
                .getList("Records", Tag.TAG_STRING).getString(0));
    }

    @Test
    void recentKeepsTheNewestTwelveAndLogsTheNewestFifty() {
        host.run("login Pat");
        PlayerRevealData data = PlayerRevealData.get(host.player());
        // 15 records go in, so recent should hold c/e14 down to c/e3, newest first.
        IntStream.range(0, 15).forEach(i -> data.add("c/e" + i));
        // 55 logs go in, so l0 to l4 are dropped, leaving l54 first and l5 last.
        IntStream.range(0, 55).forEach(i -> data.addLog("unlock", "l" + i, 0, i));
        PlayerRevealData.save(host.player(), data);

        // The same checks run on the in-memory object and on a fresh read after save, so the caps
        // hold both when adding and after a reload.
        for (PlayerRevealData loaded : List.of(data, PlayerRevealData.get(host.player()))) {
            assertEquals(IntStream.iterate(14, i -> i - 1).limit(12).mapToObj(i -> "c/e" + i).toList(), loaded.recent());
            assertEquals(50, loaded.logs().size());
            assertEquals("l54", loaded.logs().getFirst().detail());
            assertEquals("l5", loaded.logs().getLast().detail());
        }
    }
}
