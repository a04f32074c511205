// Stand-in for Minecraft 1.21.1's KeyMapping (not the real class): a key bound to one GLFW key code.
package net.minecraft.client;

public class KeyMapping {
    private final int keyCode;

    public KeyMapping(int keyCode) {
        this.keyCode = keyCode;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }
}
