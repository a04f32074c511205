// Stand-in for NeoForge 21.1's RegisterEvent (not the real class): posted on the mod bus once to fill the registries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
