/*
 * Drives one booted host through console commands to test sharing reveal progress on a story page
 * item. In the first test a player uses the index book held in slot 0 and clicks share. The
 * resulting page must carry the owner's name and records, and an export log entry is written. The
 * page's custom data is then given to a second player, whose use of it imports the records and
 * consumes the page. All tests share the host and game directory booted once, so each logs in
 * under its own player name.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.client.StoryReadScreen;
import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.registry.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import launcher.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShareTest {
    /**
     * The three records a fresh player starts with, as the assertions show. Both the shared page
     * and the importing player must end up with exactly these, which is why the tooltip and log
     * counts are 3.
     */
    private static final Set<String> STARTER = Set.of("vanilla_tips/crafting_table", "vanilla_tips/night_safety", "vanilla_tips/food");

    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
    }

    /**
     * Scans the main inventory in slot order and compares each non-empty stack's item string with
     * the id. It returns the first matching slot, or -1 when there is none; the import test relies
     * on -1 to show the page was used up.
     */
    private static int slotOf(String itemId) {
        List<ItemStack> items = host.player().getInventory().items;
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty() && items.get(slot).getItem().toString().equals(itemId)) {
                return slot;
            }
        }
        return -1;
    }

    @Test
    void sharedPageCarriesOwnerAndRecordsAndImportsIntoAnotherPlayersProgress() {
        TestHost.newPlayer(host, "Gus");
        // Using the held index book opens the screen whose share button is clicked next, and
        // escape then closes it.
        host.run("use");
        TestHost.click(host, "button.reveal.share");
        host.run("key escape");
        ItemStack page = host.player().getInventory().items.get(slotOf("reveal:story_page"));
        assertEquals("Gus", RecordStore.sharedOwner(page));
        assertEquals(STARTER, RecordStore.records(page));
        assertTrue(host.run("inv").stream().anyMatch(line -> line.contains(TestHost.text("tooltip.reveal.shared_page", "Gus", 3))));
        // The first log entry is the newest, going by PlayerRevealDataTest, so this is the export
        // that share just wrote.
        PlayerRevealData.LogEntry export = PlayerRevealData.get(host.player()).logs().getFirst();
        assertEquals("export", export.type());
        assertEquals(3, export.count());

        // The page's custom data, in text form, is pasted into the give command so the second
        // player receives an identical page.
        String customData = page.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).toString();
        TestHost.newPlayer(host, "Hal");
        host.run("give reveal:story_page[minecraft:custom_data=" + customData + "]");
        host.run("hold " + slotOf("reveal:story_page"));
        host.run("use");
        PlayerRevealData data = PlayerRevealData.get(host.player());
        assertEquals(STARTER, data.records());
        assertEquals(-1, slotOf("reveal:story_page"));
        // Slot 0 holds the new player's index book, so the import also writes the records onto
        // that book.
        assertEquals(STARTER, RecordStore.records(host.player().getInventory().items.get(0)));
        // The import entry names the page's owner, counts the 3 records and is stamped with the
        // overworld's current day time.
        assertEquals(new PlayerRevealData.LogEntry("import", "Gus", 3, host.server().overworld().getDayTime()), data.logs().getFirst());
    }

    @Test
    void shareDropsThePageWhenTheInventoryIsFull() {
        TestHost.newPlayer(host, "Ivy");
        // 35 × 64 = 2240 diamonds fill 35 slots of the 36-slot main inventory, and slot 0 keeps
        // the index book. With no free slot left, the shared page has to be dropped into the
        // world.
        host.run("give minecraft:diamond " + 35 * 64);
        host.run("use");
        TestHost.click(host, "button.reveal.share");
        host.run("key escape");
        assertTrue(host.server().overworld().dropped().stream().anyMatch(item -> item.stack().is(ModItems.STORY_PAGE.get())));
    }

    @Test
    void singleStoryPageIsNamedAfterItsStoryAndOpensIt() {
        TestHost.newPlayer(host, "Jo");
        // Custom data naming one category and entry makes a single-story page, which the inventory
        // listing shows under that story's quoted title.
        host.run("give reveal:story_page[minecraft:custom_data={Category:\"vanilla_tips\",Entry:\"food\"}]");
        assertTrue(host.run("inv").stream().anyMatch(line -> line.endsWith("\"Keeping Fed\"")));
        host.run("hold " + slotOf("reveal:story_page"));
        host.run("use");
        assertInstanceOf(StoryReadScreen.class, Minecraft.getInstance().screen);
        assertTrue(TestHost.drawnText(host, "Keeping Fed"));
        host.run("key escape");
    }
}
