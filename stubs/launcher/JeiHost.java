// Stand-in for JEI itself (not the real mod): loads @JeiPlugin classes, keeps what they register, and runs the `jei` console lines.
package launcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiHost {
    private JeiHost() {
    }

    /** One registered transfer handler: the menu class it serves and the slot ranges it uses. */
    public record TransferHandler(Class<?> containerClass, MenuType<?> menuType, RecipeType<?> recipeType,
            int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
    }

    private record GuiHandler(Class<?> screenClass, IGuiContainerHandler<?> handler) {
    }

    private static final List<IModPlugin> plugins = new ArrayList<>();
    private static final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private static final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    private static final List<TransferHandler> transferHandlers = new ArrayList<>();
    private static final List<GuiHandler> guiHandlers = new ArrayList<>();
    private static final RecipeManager recipeManager = new RecipeManager();
    private static final IGuiHelper guiHelper = new GuiHelper();
    private static final IJeiHelpers jeiHelpers = () -> guiHelper;
    private static final IJeiRuntime runtime = () -> recipeManager;
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };
    private static final IRecipeSlotsView NO_SLOTS_VIEW = new IRecipeSlotsView() {
    };

    // ---- boot ----

    /** Loads every @JeiPlugin class and calls its register methods, then onRuntimeAvailable, phase by phase as JEI does. */
    public static void boot() {
        plugins.clear();
        categories.clear();
        catalysts.clear();
        transferHandlers.clear();
        guiHandlers.clear();
        recipeManager.clear();

        for (Class<?> pluginClass : ClassScan.annotated(JeiPlugin.class)) {
            try {
                IModPlugin plugin = (IModPlugin) pluginClass.getDeclaredConstructor().newInstance();
                plugins.add(plugin);
                Out.line("JEI: loaded plugin " + plugin.getPluginUid());
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                Out.line("JEI: could not load plugin " + pluginClass.getName() + ": " + e);
                e.printStackTrace();
            }
        }
        callPlugins("registerCategories", plugin -> plugin.registerCategories(categoryRegistration));
        callPlugins("registerRecipes", plugin -> plugin.registerRecipes(recipeRegistration));
        callPlugins("registerRecipeCatalysts", plugin -> plugin.registerRecipeCatalysts(catalystRegistration));
        callPlugins("registerRecipeTransferHandlers", plugin -> plugin.registerRecipeTransferHandlers(transferRegistration));
        callPlugins("registerGuiHandlers", plugin -> plugin.registerGuiHandlers(guiHandlerRegistration));
        callPlugins("onRuntimeAvailable", plugin -> plugin.onRuntimeAvailable(runtime));
    }

    private interface PluginCall {
        void call(IModPlugin plugin);
    }

    // Like JEI, a plugin that throws is reported and left out of the later phases.
    private static void callPlugins(String phase, PluginCall call) {
        for (IModPlugin plugin : new ArrayList<>(plugins)) {
            try {
                call.call(plugin);
            } catch (RuntimeException | LinkageError e) {
                Out.line("JEI: plugin " + plugin.getClass().getName() + " failed in " + phase + ": " + e);
                e.printStackTrace();
                plugins.remove(plugin);
            }
        }
    }

    // ---- queries for tests ----

    public static List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories);
    }

    public static <T> List<T> visibleRecipes(RecipeType<T> recipeType) {
        List<T> recipes = new ArrayList<>();
        for (Object recipe : recipeManager.visible(recipeType)) {
            recipes.add(recipeType.getRecipeClass().cast(recipe));
        }
        return recipes;
    }

    public static List<ItemLike> catalysts(RecipeType<?> recipeType) {
        return List.copyOf(catalysts.getOrDefault(recipeType, List.of()));
    }

    public static List<TransferHandler> transferHandlers() {
        return List.copyOf(transferHandlers);
    }

    public static IJeiRuntime runtime() {
        return runtime;
    }

    // ---- console line `jei` ----

    public static void printCategories() {
        if (categories.isEmpty()) {
            Out.line("JEI: no recipe categories");
        }
        for (IRecipeCategory<?> category : categories) {
            printCategory(category);
        }
        Object screen = Minecraft.getInstance().screen;
        if (screen == null) {
            return;
        }
        for (GuiHandler guiHandler : guiHandlers) {
            if (!guiHandler.screenClass().isInstance(screen)) {
                continue;
            }
            List<Rect2i> areas = extraAreas(guiHandler.handler(), screen);
            if (areas == null || areas.isEmpty()) {
                Out.line("  codex extra areas: none");
                continue;
            }
            for (Rect2i area : areas) {
                Out.line("  codex extra area: x=" + area.getX() + " y=" + area.getY()
                        + " w=" + area.getWidth() + " h=" + area.getHeight());
            }
        }
    }

    private static void printCategory(IRecipeCategory<?> category) {
        List<String> catalystIds = new ArrayList<>();
        for (ItemLike catalyst : catalysts.getOrDefault(category.getRecipeType(), List.of())) {
            catalystIds.add(itemId(catalyst.asItem()));
        }
        Out.line("JEI category: " + category.getTitle().getString()
                + " [catalysts: " + (catalystIds.isEmpty() ? "none" : String.join(", ", catalystIds)) + "]");
        List<Object> recipes = recipeManager.visible(category.getRecipeType());
        if (recipes.isEmpty()) {
            Out.line("  (no recipes)");
        }
        for (int i = 0; i < recipes.size(); i++) {
            Object recipe = recipes.get(i);
            List<String> slots = new ArrayList<>();
            for (RecordedSlot slot : layout(category, recipe)) {
                slots.add(describe(slot.stacks));
            }
            List<String> texts = drawnTexts(category, recipe);
            Out.line("  " + (i + 1) + ": " + (slots.isEmpty() ? "(no slots)" : String.join(" + ", slots))
                    + " -> " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
        }
    }

    // The anonymous handler's bridge method casts to its own screen class, checked by isInstance above.
    @SuppressWarnings("unchecked")
    private static List<Rect2i> extraAreas(IGuiContainerHandler<?> handler, Object screen) {
        return ((IGuiContainerHandler<AbstractContainerScreen<?>>) handler).getGuiExtraAreas((AbstractContainerScreen<?>) screen);
    }

    private static <T> List<RecordedSlot> layout(IRecipeCategory<T> category, Object recipe) {
        LayoutRecorder builder = new LayoutRecorder();
        category.setRecipe(builder, category.getRecipeType().getRecipeClass().cast(recipe), NO_FOCUS);
        return builder.slots;
    }

    private static <T> List<String> drawnTexts(IRecipeCategory<T> category, Object recipe) {
        GuiGraphics graphics = new GuiGraphics();
        category.draw(category.getRecipeType().getRecipeClass().cast(recipe), NO_SLOTS_VIEW, graphics, 0, 0);
        List<String> texts = new ArrayList<>();
        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            if ("text".equals(drawn.kind())) {
                texts.add(drawn.text());
            }
        }
        return texts;
    }

    private static String itemId(Item item) {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(item));
    }

    private static String describe(List<ItemStack> stacks) {
        List<String> ids = new ArrayList<>();
        for (ItemStack stack : stacks) {
            ids.add(itemId(stack.getItem()));
        }
        return "[" + String.join(", ", ids) + "]";
    }

    // ---- console line `jei transfer <n>` ----

    /** JEI's transfer button for visible recipe n (1-based) of the category whose handler serves the open menu. */
    public static boolean transfer(int n) {
        Object screen = Minecraft.getInstance().screen;
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen)) {
            Out.line("JEI transfer: no container screen is open");
            return false;
        }
        AbstractContainerMenu menu = containerScreen.getMenu();
        TransferHandler handler = null;
        for (TransferHandler candidate : transferHandlers) {
            if (candidate.containerClass().isInstance(menu)) {
                handler = candidate;
                break;
            }
        }
        if (handler == null) {
            Out.line("JEI transfer: the open menu (" + menu.getClass().getSimpleName() + ") has no JEI transfer handler");
            return false;
        }
        IRecipeCategory<?> category = null;
        for (IRecipeCategory<?> candidate : categories) {
            if (candidate.getRecipeType().equals(handler.recipeType())) {
                category = candidate;
                break;
            }
        }
        if (category == null) {
            Out.line("JEI transfer: no category for " + handler.recipeType().getUid());
            return false;
        }
        String title = category.getTitle().getString();
        List<Object> recipes = recipeManager.visible(handler.recipeType());
        if (n < 1 || n > recipes.size()) {
            Out.line("JEI transfer: no recipe " + n + " in " + title + " (" + recipes.size() + " shown)");
            return false;
        }
        List<RecordedSlot> inputs = layout(category, recipes.get(n - 1));
        if (inputs.size() > handler.recipeSlotCount()) {
            Out.line("JEI transfer: recipe " + n + " needs " + inputs.size() + " slots but the menu has "
                    + handler.recipeSlotCount());
            return false;
        }
        List<Slot> slots = menu.slots;
        int gridStart = handler.recipeSlotStart();
        int gridEnd = gridStart + handler.recipeSlotCount();
        int invStart = handler.inventorySlotStart();
        int invEnd = invStart + handler.inventorySlotCount();
        if (gridEnd > slots.size() || invEnd > slots.size()) {
            Out.line("JEI transfer: the menu has only " + slots.size() + " slots");
            return false;
        }

        // Like JEI, check first that every input can be found among the grid and inventory items.
        List<ItemStack> pool = new ArrayList<>();
        List<Integer> poolCounts = new ArrayList<>();
        for (int i = gridStart; i < gridEnd; i++) {
            addToPool(pool, poolCounts, slots.get(i).getItem());
        }
        for (int i = invStart; i < invEnd; i++) {
            addToPool(pool, poolCounts, slots.get(i).getItem());
        }
        List<String> missing = new ArrayList<>();
        for (RecordedSlot input : inputs) {
            if (input.stacks.isEmpty()) {
                continue;
            }
            int found = -1;
            for (int p = 0; p < pool.size() && found < 0; p++) {
                if (poolCounts.get(p) > 0 && matches(pool.get(p), input.stacks)) {
                    found = p;
                }
            }
            if (found < 0) {
                missing.add(describe(input.stacks));
            } else {
                poolCounts.set(found, poolCounts.get(found) - 1);
            }
        }
        if (!missing.isEmpty()) {
            Out.line("JEI transfer: missing items for recipe " + n + ": " + String.join(" + ", missing));
            return false;
        }
        int filledGrid = 0;
        int emptyInventory = 0;
        for (int i = gridStart; i < gridEnd; i++) {
            if (slots.get(i).hasItem()) {
                filledGrid++;
            }
        }
        for (int i = invStart; i < invEnd; i++) {
            if (!slots.get(i).hasItem()) {
                emptyInventory++;
            }
        }
        if (filledGrid > emptyInventory) {
            Out.line("JEI transfer: inventory is full");
            return false;
        }

        // JEI clears the recipe slots into the inventory first.
        for (int i = gridStart; i < gridEnd; i++) {
            Slot gridSlot = slots.get(i);
            if (!gridSlot.hasItem()) {
                continue;
            }
            int target = -1;
            for (int j = invStart; j < invEnd && target < 0; j++) {
                if (!slots.get(j).hasItem()) {
                    target = j;
                }
            }
            ItemStack cleared = gridSlot.remove(gridSlot.getItem().getCount());
            slots.get(target).set(cleared);
            Out.line("JEI transfer: moved " + cleared.getCount() + " " + itemId(cleared.getItem())
                    + " back from slot " + i + " to slot " + target);
        }

        // Then one item for each input goes from the first matching inventory slot into its recipe slot.
        for (int i = 0; i < inputs.size(); i++) {
            List<ItemStack> candidates = inputs.get(i).stacks;
            if (candidates.isEmpty()) {
                continue;
            }
            int source = -1;
            for (int j = invStart; j < invEnd && source < 0; j++) {
                if (matches(slots.get(j).getItem(), candidates)) {
                    source = j;
                }
            }
            if (source < 0) {
                Out.line("JEI transfer: no " + describe(candidates) + " left in the inventory");
                return false;
            }
            ItemStack moved = slots.get(source).remove(1);
            slots.get(gridStart + i).set(moved);
            Out.line("JEI transfer: moved 1 " + itemId(moved.getItem()) + " from slot " + source
                    + " to slot " + (gridStart + i));
        }
        return true;
    }

    private static void addToPool(List<ItemStack> pool, List<Integer> counts, ItemStack stack) {
        pool.add(stack);
        counts.add(stack.isEmpty() ? 0 : stack.getCount());
    }

    private static boolean matches(ItemStack stack, List<ItemStack> candidates) {
        if (stack.isEmpty()) {
            return false;
        }
        for (ItemStack candidate : candidates) {
            if (stack.is(candidate.getItem())) {
                return true;
            }
        }
        return false;
    }

    // ---- recipe manager ----

    // Recipes per type in insertion order, plus the recipes marked hidden (compared with equals()).
    private static final class RecipeManager implements IRecipeManager {
        private final Map<RecipeType<?>, List<Object>> added = new LinkedHashMap<>();
        private final Map<RecipeType<?>, List<Object>> hidden = new LinkedHashMap<>();

        @Override
        public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
            added.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(recipes);
        }

        @Override
        public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
            List<Object> marked = hidden.computeIfAbsent(recipeType, type -> new ArrayList<>());
            for (T recipe : recipes) {
                if (!marked.contains(recipe)) {
                    marked.add(recipe);
                }
            }
        }

        @Override
        public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
            List<Object> marked = hidden.get(recipeType);
            if (marked != null) {
                for (T recipe : recipes) {
                    marked.removeIf(hiddenRecipe -> hiddenRecipe.equals(recipe));
                }
            }
        }

        List<Object> visible(RecipeType<?> recipeType) {
            List<Object> marked = hidden.getOrDefault(recipeType, List.of());
            List<Object> result = new ArrayList<>();
            for (Object recipe : added.getOrDefault(recipeType, List.of())) {
                if (!marked.contains(recipe)) {
                    result.add(recipe);
                }
            }
            return result;
        }

        void clear() {
            added.clear();
            hidden.clear();
        }
    }

    // ---- registrations ----

    private static final IRecipeCategoryRegistration categoryRegistration = new IRecipeCategoryRegistration() {
        @Override
        public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
            categories.addAll(List.of(recipeCategories));
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return jeiHelpers;
        }
    };

    private static final IRecipeRegistration recipeRegistration = new IRecipeRegistration() {
        @Override
        public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
            recipeManager.addRecipes(recipeType, recipes);
        }
    };

    private static final IRecipeCatalystRegistration catalystRegistration = new IRecipeCatalystRegistration() {
        @Override
        public void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... ingredients) {
            catalysts.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(List.of(ingredients));
        }
    };

    private static final IRecipeTransferRegistration transferRegistration = new IRecipeTransferRegistration() {
        @Override
        public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass,
                MenuType<C> menuType, RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount,
                int inventorySlotStart, int inventorySlotCount) {
            transferHandlers.add(new TransferHandler(containerClass, menuType, recipeType, recipeSlotStart, recipeSlotCount,
                    inventorySlotStart, inventorySlotCount));
        }
    };

    private static final IGuiHandlerRegistration guiHandlerRegistration = new IGuiHandlerRegistration() {
        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                IGuiContainerHandler<T> guiHandler) {
            guiHandlers.add(new GuiHandler(guiClass, guiHandler));
        }
    };

    // ---- helpers and recorded layouts ----

    private static final class GuiHelper implements IGuiHelper {
        @Override
        public IDrawableStatic createBlankDrawable(int width, int height) {
            return new BlankDrawable(width, height);
        }

        @Override
        public IDrawable createDrawableItemLike(ItemLike itemLike) {
            return new ItemDrawable(itemLike);
        }
    }

    private record BlankDrawable(int width, int height) implements IDrawableStatic {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    private record ItemDrawable(ItemLike item) implements IDrawable {
        @Override
        public int getWidth() {
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }
    }

    private static final class LayoutRecorder implements IRecipeLayoutBuilder {
        final List<RecordedSlot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addInputSlot(int x, int y) {
            RecordedSlot slot = new RecordedSlot();
            slots.add(slot);
            return slot;
        }
    }

    private static final class RecordedSlot implements IRecipeSlotBuilder {
        final List<ItemStack> stacks = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> itemStacks) {
            stacks.addAll(itemStacks);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }
    }
}
