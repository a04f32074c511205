// Stand-in for Minecraft 1.21.1's KeyMapping (not the real class): a named key bound to one GLFW key code.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;

    public KeyMapping(String name, int keyCode) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public String getName() {
        return name;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }
}
