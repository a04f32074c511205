/*
 * Opens the index book for a new player in each test and checks what it shows: category counts,
 * hidden categories, unread stars, locked stories, page and entry turning, the research log, the
 * two UI styles and the inventory tab. Each test makes its own player, so record counts start
 * fresh.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.client.IndexBookScreen;
import com.gartafen.reveal.client.StoryReadScreen;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.menu.RevealCodexMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import launcher.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
    }

    private static Set<String> allIndexTexts() {
        // Walks four index pages and pairs each drawn text with the one after it, so a category
        // name is matched with the count drawn beside it.
        Set<String> texts = new HashSet<>();
        for (int page = 0; page < 4; page++) {
            List<String> drawn = TestHost.texts(host);
            // Stops one short of the end so the last text still has a partner.
            for (int i = 0; i + 1 < drawn.size(); i++) {
                texts.add(drawn.get(i) + " | " + drawn.get(i + 1));
            }
            host.run("click \"" + TestHost.text("button.reveal.next_short") + "\"");
        }
        return texts;
    }

    /** Reveals one Vanilla Tip through the codex, before the index grants the starter records. */
    private static void revealOneTip() {
        host.run("give minecraft:paper");
        // A sneaking use opens the codex, and the shift-click puts the paper in a clue slot so the
        // reveal has a match.
        host.run("use sneak");
        TestHost.clickItem(host, "minecraft:paper", "shift");
        host.run("click \"" + TestHost.text("button.reveal.reveal") + "\"");
        host.run("key escape");
    }

    @Test
    void indexCountsCategoriesAndHidesCreeperSecretsUntilOneOfItsStoriesIsHeld() {
        TestHost.newPlayer(host, "Ann");
        // A plain use opens the index, where Ann already counts 3 of 4 tips without any reveal.
        host.run("use");
        assertInstanceOf(IndexBookScreen.class, Minecraft.getInstance().screen);
        Set<String> texts = allIndexTexts();
        assertTrue(texts.contains("Vanilla Tips | " + TestHost.text("screen.reveal.source_summary", 3, 4)), texts.toString());
        assertTrue(texts.contains("Omitted Notes | " + TestHost.text("screen.reveal.source_summary", 0, 2)));
        // Creeper Secrets stays out of the index until a story from it is held; adding one shows
        // it as 1 of 2.
        assertFalse(texts.stream().anyMatch(text -> text.contains("Creeper Secrets")));

        host.run("key escape");
        host.run("op");
        host.run("/reveal add creeper_secret the_hiss");
        host.run("use");
        assertTrue(allIndexTexts().contains("Creeper Secrets | " + TestHost.text("screen.reveal.source_summary", 1, 2)));
        host.run("key escape");
    }

    @Test
    void openingAnUnreadStoryClearsItsStarAndALockedStoryOnlyPlaysTheDeniedSound() {
        TestHost.newPlayer(host, "Bea");
        revealOneTip();
        host.run("use");
        TestHost.openCategory(host, "Vanilla Tips");
        // One star image is drawn for the unread story. The first drawn item is skipped, leaving
        // the three story icons.
        assertEquals(1, TestHost.drawn(host, "image").size());
        List<GuiGraphics.Drawn> icons = TestHost.drawn(host, "item").stream().skip(1).toList();
        assertEquals(3, icons.size());

        TestHost.clickItem(host, "minecraft:paper", "");
        // Clicks the centre of the first icon, 8 pixels into its 16-pixel square.
        host.run("click " + (icons.get(0).x() + 8) + " " + (icons.get(0).y() + 8));
        assertInstanceOf(StoryReadScreen.class, Minecraft.getInstance().screen);
        assertTrue(TestHost.drawnText(host, "The First Table"));
        // Space leaves the story for the category, where the star is no longer drawn.
        host.run("key space");
        assertTrue(TestHost.drawnText(host, "Vanilla Tips"));
        assertTrue(TestHost.drawn(host, "image").isEmpty());

        // The locked story sits one icon step past the third icon. With icons at x 100, 124 and
        // 148, it would be clicked at 172 plus 8.
        int lockedX = icons.get(2).x() + (icons.get(1).x() - icons.get(0).x());
        // The only output of that click is the denied sound, and the index stays open.
        assertEquals(List.of("[sound minecraft:block.dispenser.fail]"), host.run("click " + (lockedX + 8) + " " + (icons.get(0).y() + 8)));
        assertInstanceOf(IndexBookScreen.class, Minecraft.getInstance().screen);
        host.run("key escape");
    }

    @Test
    void storyPagesTurnNeighbouringStoriesOpenAndTheIndexKeyReturnsToTheCategory() {
        TestHost.newPlayer(host, "Cal");
        host.run("use");
        TestHost.openCategory(host, "Vanilla Tips");
        // The fourth drawn item is the icon of the food story.
        GuiGraphics.Drawn food = TestHost.drawn(host, "item").get(3);
        host.run("click " + (food.x() + 8) + " " + (food.y() + 8));
        assertTrue(TestHost.drawnText(host, "Keeping Fed"));
        assertTrue(TestHost.drawnText(host, "Your hunger bar"));
        // Next and previous turn pages inside a story, while previous entry and next entry move to
        // the neighbouring stories.
        host.run("click \"" + TestHost.text("button.reveal.next") + "\"");
        assertTrue(TestHost.drawnText(host, "Wheat seeds"));
        host.run("click \"" + TestHost.text("button.reveal.previous") + "\"");
        assertTrue(TestHost.drawnText(host, "Your hunger bar"));

        host.run("click \"" + TestHost.text("button.reveal.previous_entry") + "\"");
        assertTrue(TestHost.drawnText(host, "Surviving the First Night"));
        host.run("click \"" + TestHost.text("button.reveal.next_entry") + "\"");
        assertTrue(TestHost.drawnText(host, "Keeping Fed"));
        // E goes back to the index on the story's category, which shows its detail summary of 3 of
        // 4.
        host.run("key e");
        assertInstanceOf(IndexBookScreen.class, Minecraft.getInstance().screen);
        assertTrue(TestHost.texts(host).containsAll(List.of("Vanilla Tips", TestHost.text("screen.reveal.source_detail_summary", 3, 4))));
        host.run("key escape");
    }

    @Test
    void researchLogListsTheUnlockWithDayAndTime() {
        TestHost.newPlayer(host, "Dot");
        revealOneTip();
        host.run("use");
        host.run("click \"" + TestHost.text("button.reveal.log") + "\"");
        List<String> texts = TestHost.texts(host);
        assertTrue(texts.contains(TestHost.text("screen.reveal.log.unlock", "The First Table")), texts.toString());
        // The unlock is logged on day 1 at 07:00.
        assertTrue(texts.contains(TestHost.text("screen.reveal.log_time", 1, "07:00")), texts.toString());
        host.run("key escape");
    }

    @Test
    void styleButtonSwitchesToRowsOfIconsAndSavesTheChoice() throws Exception {
        TestHost.newPlayer(host, "Eve");
        host.run("use");
        host.run("click \"" + TestHost.text("button.reveal.ui_style") + "\"");
        // The style button switches to BOOK_OLD and writes it to reveal.json. That style draws
        // name and count on one line, as "Vanilla Tips  3/4".
        assertEquals(RevealConfig.UiStyle.BOOK_OLD, RevealConfig.current().uiStyle());
        assertTrue(Files.readString(gameDir.resolve("config/reveal/reveal.json")).contains("\"ui_style\": \"book_old\""));
        assertTrue(allIndexTexts().stream().anyMatch(text -> text.startsWith("Vanilla Tips  3/4")));
        // A second click puts the shared config back on BOOK_CLEAN for later tests.
        host.run("click \"" + TestHost.text("button.reveal.ui_style") + "\"");
        assertEquals(RevealConfig.UiStyle.BOOK_CLEAN, RevealConfig.current().uiStyle());
        host.run("key escape");
    }

    @Test
    void inventoryTabOpensTheIndexAndWithShiftTheCodex() {
        TestHost.newPlayer(host, "Fay");
        host.run("key e");
        // With no modifier, the index book in the inventory opens the index screen; with shift it
        // opens the codex menu.
        TestHost.clickItem(host, "reveal:index_book", "");
        assertInstanceOf(IndexBookScreen.class, Minecraft.getInstance().screen);
        host.run("key escape");
        host.run("key e");
        TestHost.clickItem(host, "reveal:index_book", "shift");
        assertInstanceOf(RevealCodexMenu.class, host.player().containerMenu);
        host.run("key escape");
    }
}
