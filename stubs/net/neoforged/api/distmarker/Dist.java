// Stand-in for NeoForge 21.1's Dist (not the real enum).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT;

    public boolean isClient() {
        return this == CLIENT;
    }
}
