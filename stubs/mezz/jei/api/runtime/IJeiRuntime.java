// Stand-in for the JEI 19 API's IJeiRuntime (not the real one): the running JEI handed to plugins once it is ready.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
}
