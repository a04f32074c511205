// Stand-in for JEI itself (not the real mod): loads @JeiPlugin classes, keeps what they register, and runs the `jei` console lines.
package launcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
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
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** One JeiHost per boot plays every JEI interface a plugin is handed. */
public final class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IRecipeTransferRegistration, IGuiHandlerRegistration, IJeiHelpers, IGuiHelper, IJeiRuntime, IRecipeManager {
    private record TransferHandler(Class<?> menuClass, RecipeType<?> recipeType, int gridStart, int gridCount,
            int inventoryStart, int inventoryCount) {
    }

    private static final class InputSlot implements IRecipeSlotBuilder {
        final List<ItemStack> stacks = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> itemStacks) {
            stacks.addAll(itemStacks);
            return this;
        }

        /**
         * Does nothing in this stub, whereas JEI gives the slot its standard slot background
         * image.
         */
        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }
    }

    private static JeiHost jei;

    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<ItemLike>> catalysts = new HashMap<>();
    private final List<TransferHandler> transferHandlers = new ArrayList<>();
    private final Map<Class<?>, IGuiContainerHandler<AbstractContainerScreen<?>>> guiHandlers = new HashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new HashMap<>();
    private final Map<RecipeType<?>, List<Object>> hidden = new HashMap<>();

    private JeiHost() {
    }

    /** Loads every @JeiPlugin class and calls its register methods, then onRuntimeAvailable, phase by phase as JEI does. */
    public static void boot() {
        jei = new JeiHost();
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> type : ClassScan.annotated(JeiPlugin.class)) {
            try {
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
            Out.line("JEI: loaded plugin " + plugins.getLast().getPluginUid());
        }
        plugins.forEach(plugin -> plugin.registerCategories(jei));
        plugins.forEach(plugin -> plugin.registerRecipes(jei));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(jei));
        plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(jei));
        plugins.forEach(plugin -> plugin.registerGuiHandlers(jei));
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(jei));
    }

    public static <T> List<T> visibleRecipes(RecipeType<T> recipeType) {
        return jei.visible(recipeType).stream().<T>map(recipeType.getRecipeClass()::cast).toList();
    }

    /** The console line `jei`. */
    public static void printCategories() {
        for (IRecipeCategory<?> category : jei.categories) {
            List<String> catalystIds = jei.catalysts.getOrDefault(category.getRecipeType(), List.of()).stream()
                    .map(catalyst -> catalyst.asItem().toString()).toList();
            Out.line("JEI category: " + category.getTitle().getString() + " [catalysts: " + String.join(", ", catalystIds) + "]");
            List<Object> shown = jei.visible(category.getRecipeType());
            for (int i = 0; i < shown.size(); i++) {
                List<String> slots = inputs(category, shown.get(i)).stream().map(slot -> describe(slot.stacks)).toList();
                Out.line("  " + (i + 1) + ": " + String.join(" + ", slots) + " -> " + String.join(" | ", drawnTexts(category, shown.get(i))));
            }
        }
        Screen screen = Minecraft.getInstance().screen;
        jei.guiHandlers.forEach((screenClass, handler) -> {
            if (screenClass.isInstance(screen)) {
                for (Rect2i area : handler.getGuiExtraAreas((AbstractContainerScreen<?>) screen)) {
                    Out.line("  codex extra area: x=" + area.getX() + " y=" + area.getY() + " w=" + area.getWidth() + " h=" + area.getHeight());
                }
            }
        });
    }

    /** The console line `jei transfer <n>`: JEI's transfer button for visible recipe n (from 1) into the open menu. */
    public static void transfer(int n) {
        AbstractContainerMenu menu = Minecraft.getInstance().screen instanceof AbstractContainerScreen<?> screen ? screen.getMenu() : null;
        TransferHandler handler = jei.transferHandlers.stream().filter(h -> h.menuClass().isInstance(menu)).findFirst().orElse(null);
        if (handler == null) {
            Out.line("JEI transfer: no open menu has a transfer handler");
            return;
        }
        List<Object> shown = jei.visible(handler.recipeType());
        if (n < 1 || n > shown.size()) {
            Out.line("JEI transfer: no recipe " + n);
            return;
        }
        IRecipeCategory<?> category = jei.categories.stream()
                .filter(c -> c.getRecipeType().equals(handler.recipeType())).findFirst().orElseThrow();
        List<InputSlot> inputs = inputs(category, shown.get(n - 1));
        List<Slot> grid = menu.slots.subList(handler.gridStart(), handler.gridStart() + handler.gridCount());
        List<Slot> inventory = menu.slots.subList(handler.inventoryStart(), handler.inventoryStart() + handler.inventoryCount());

        // Like JEI, check first that the grid and inventory hold every input, and that the grid can be emptied.
        List<ItemStack> pool = new ArrayList<>();
        grid.forEach(slot -> pool.add(slot.getItem().copy()));
        inventory.forEach(slot -> pool.add(slot.getItem().copy()));
        List<String> missing = new ArrayList<>();
        for (InputSlot input : inputs) {
            ItemStack found = pool.stream().filter(stack -> matches(stack, input.stacks)).findFirst().orElse(null);
            if (found != null) {
                found.shrink(1);
            } else if (!input.stacks.isEmpty()) {
                missing.add(describe(input.stacks));
            }
        }
        if (!missing.isEmpty()) {
            Out.line("JEI transfer: missing items for recipe " + n + ": " + String.join(" + ", missing));
            return;
        }
        if (grid.stream().filter(Slot::hasItem).count() > inventory.stream().filter(slot -> !slot.hasItem()).count()) {
            Out.line("JEI transfer: inventory is full");
            return;
        }

        // The grid goes back to the inventory, then one of each input goes from the first matching inventory slot into its grid slot.
        for (Slot slot : grid) {
            if (slot.hasItem()) {
                Slot target = inventory.stream().filter(s -> !s.hasItem()).findFirst().orElseThrow();
                ItemStack cleared = slot.remove(slot.getItem().getCount());
                target.set(cleared);
                Out.line("JEI transfer: moved " + cleared.getCount() + " " + cleared.getItem() + " back from slot " + slot.index
                        + " to slot " + target.index);
            }
        }
        for (int i = 0; i < inputs.size(); i++) {
            List<ItemStack> candidates = inputs.get(i).stacks;
            if (!candidates.isEmpty()) {
                Slot source = inventory.stream().filter(s -> matches(s.getItem(), candidates)).findFirst().orElseThrow();
                ItemStack moved = source.remove(1);
                grid.get(i).set(moved);
                Out.line("JEI transfer: moved 1 " + moved.getItem() + " from slot " + source.index + " to slot " + grid.get(i).index);
            }
        }
    }

    private static <T> List<InputSlot> inputs(IRecipeCategory<T> category, Object recipe) {
        List<InputSlot> slots = new ArrayList<>();
        // The x and y of each input slot are ignored here, whereas JEI places the slot at that
        // position in the recipe layout; only the order of slots counts, and transfer puts input i
        // into grid slot i.
        category.setRecipe((x, y) -> {
            InputSlot slot = new InputSlot();
            slots.add(slot);
            return slot;
        }, category.getRecipeType().getRecipeClass().cast(recipe), new IFocusGroup() {
        });
        return slots;
    }

    private static <T> List<String> drawnTexts(IRecipeCategory<T> category, Object recipe) {
        GuiGraphics graphics = new GuiGraphics();
        // The slots view is empty and the mouse is fixed at 0,0, whereas JEI passes the laid-out
        // recipe slots and the real cursor position.
        category.draw(category.getRecipeType().getRecipeClass().cast(recipe), new IRecipeSlotsView() {
        }, graphics, 0, 0);
        return graphics.drawn().stream().filter(drawn -> drawn.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    private static String describe(List<ItemStack> stacks) {
        return stacks.stream().map(stack -> stack.getItem().toString()).toList().toString();
    }

    private static boolean matches(ItemStack stack, List<ItemStack> candidates) {
        return !stack.isEmpty() && candidates.stream().anyMatch(candidate -> stack.is(candidate.getItem()));
    }

    private List<Object> visible(RecipeType<?> recipeType) {
        List<Object> marked = hidden.getOrDefault(recipeType, List.of());
        return recipes.getOrDefault(recipeType, List.of()).stream().filter(recipe -> !marked.contains(recipe)).toList();
    }

    // ---- what the plugins call ----

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        categories.addAll(List.of(recipeCategories));
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawableStatic createBlankDrawable(int width, int height) {
        // Width and height are ignored; JEI returns a blank drawable of that size, while this one
        // carries no size at all.
        return new IDrawableStatic() {
        };
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        // The item is ignored; JEI's drawable renders that item, while this one draws nothing.
        return new IDrawable() {
        };
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... ingredients) {
        catalysts.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(List.of(ingredients));
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass, MenuType<C> menuType,
            RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
        transferHandlers.add(new TransferHandler(containerClass, recipeType, recipeSlotStart, recipeSlotCount, inventorySlotStart,
                inventorySlotCount));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        guiHandlers.put(guiClass, (IGuiContainerHandler<AbstractContainerScreen<?>>) guiHandler);
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> marked) {
        hidden.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(marked);
    }

    @Override
    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> unmarked) {
        hidden.getOrDefault(recipeType, new ArrayList<>()).removeAll(unmarked);
    }
}
