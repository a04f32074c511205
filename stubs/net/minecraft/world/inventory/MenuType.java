// Stand-in for Minecraft 1.21.1's MenuType (not the real class): names one kind of menu; the host builds menus through MenuProvider.
package net.minecraft.world.inventory;

import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    public MenuType(IContainerFactory<T> factory) {
    }
}
