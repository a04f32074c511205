// Stand-in for Minecraft 1.21.1's Minecraft client (not the real class): the open screen, the local player and
// level, the connection, options and font, for an 854 x 480 window.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) {
            old.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, WIDTH, HEIGHT);
            launcher.Out.line("[screen] " + next.getClass().getSimpleName() + " opened");
        } else if (old != null) {
            launcher.Out.line("[screen] closed");
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the integrated server as this player (null to leave). */
    public void join(LocalPlayer player, ClientLevel level) {
        this.player = player;
        this.level = level;
        this.connection = player == null ? null : new ClientPacketListener();
    }
}
