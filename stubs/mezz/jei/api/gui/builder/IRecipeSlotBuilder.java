// Stand-in for the JEI 19 API's IRecipeSlotBuilder (not the real one): fills one recipe slot with item stacks.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStacks(List<ItemStack> itemStacks);

    IRecipeSlotBuilder setStandardSlotBackground();
}
