// Stand-in for the JEI 19 API's IGuiHelper (not the real one): makes the drawables a category shows.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;

import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawableStatic createBlankDrawable(int width, int height);

    IDrawable createDrawableItemLike(ItemLike itemLike);
}
