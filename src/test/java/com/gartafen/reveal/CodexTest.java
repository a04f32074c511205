/*
 * Boots one game host for the class and drives it with text commands. It checks that the codex
 * opens from a sneaking use and from its own item, that a clue shows its preview, and that a
 * reveal adds a record and uses up one clue.
 */
package com.gartafen.reveal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartafen.reveal.data.PlayerRevealData;
import com.gartafen.reveal.menu.RevealCodexMenu;

import java.nio.file.Path;

import launcher.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodexTest {
    /**
     * Static, so JUnit makes one directory that every test in the class shares.
     */
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot(gameDir);
    }

    @Test
    void paperInTheCodexPreviewsThenRevealsAVanillaTip() {
        host.run("give minecraft:paper 3");
        host.run("use sneak");
        assertInstanceOf(RevealCodexMenu.class, host.player().containerMenu);
        // Shift-click moves the whole paper stack into the clue slots, and that change sends the
        // preview status.
        TestHost.clickItem(host, "minecraft:paper", "shift");
        assertTrue(TestHost.drawnText(host, TestHost.text("message.reveal.can_reveal", "Vanilla Tips")));

        int before = PlayerRevealData.get(host.player()).records().size();
        assertTrue(host.run("click \"" + TestHost.text("button.reveal.reveal") + "\"").stream()
                .anyMatch(line -> line.startsWith("[chat] Revealed ")));
        assertEquals(before + 1, PlayerRevealData.get(host.player()).records().size());

        host.run("key escape");
        // Three paper were given and the reveal used one, so closing returns the other two to the
        // inventory.
        assertEquals(2, TestHost.count(host, "minecraft:paper"));
    }

    @Test
    void usingTheRevealCodexItemOpensTheCodex() {
        host.run("give reveal:reveal_codex");
        int slot = host.player().getInventory().items.indexOf(host.player().getInventory().items.stream()
                .filter(stack -> stack.getItem().toString().equals("reveal:reveal_codex")).findFirst().orElseThrow());
        host.run("hold " + slot);
        host.run("use");
        assertInstanceOf(RevealCodexMenu.class, host.player().containerMenu);
        host.run("key escape");
    }
}
