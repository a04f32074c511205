/*
 * A client-side editor screen for reveal categories, entries and recipes, built from one
 * OpenEditorPayload snapshot. It sends save and delete payloads to the server. Everything is drawn
 * in a fixed 760 by 430 logical canvas that computeLayout scales and centres, and mouse input is
 * converted back into that space for hit tests. Each of the three tabs builds its own widgets in
 * init, and switching tabs clears and rebuilds them. Entry body text lives in entryLines and is
 * shown five lines per page; syncLinePage copies the boxes back before any line operation. While
 * the item picker is open it takes every click, scroll and key, and it writes the chosen id into a
 * box picked by a numeric target code. refreshed carries the tab and selection over to a screen
 * built from a new payload.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.network.DeleteEditorCategoryPayload;
import com.gartafen.reveal.network.DeleteEditorEntryPayload;
import com.gartafen.reveal.network.DeleteEditorRecipePayload;
import com.gartafen.reveal.network.OpenEditorPayload;
import com.gartafen.reveal.network.SaveEditorCategoryPayload;
import com.gartafen.reveal.network.SaveEditorEntryPayload;
import com.gartafen.reveal.network.SaveEditorRecipePayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lists are read straight from the payload each time they are drawn or clicked. This screen never
 * changes the payload's lists itself, so refreshed is the shown way to bring in new data.
 */
public class StoryEditorScreen extends Screen {
    /**
     * Logical canvas size: every coordinate below is in this space and is scaled to the window by
     * computeLayout.
     */
    private static final int DESIGN_W = 760;
    private static final int DESIGN_H = 430;
    /**
     * Smallest screen gap kept around the scaled canvas on each side.
     */
    private static final int MARGIN_X = 14;
    private static final int MARGIN_Y = 18;

    /**
     * Body line boxes per page. With MAX_LINE_PAGES of 8 this gives 40 addressable lines, the same
     * 40 that addLineAfterFocused and trimLineCapacity enforce.
     */
    private static final int LINE_COUNT = 5;
    private static final int MAX_LINE_PAGES = 8;
    private static final int LIST_X = 32;
    private static final int LIST_Y = 92;
    private static final int LIST_W = 220;
    private static final int LIST_H = 255;
    /**
     * Nine rows of 28 take 252 logical pixels, which fits inside LIST_H of 255.
     */
    private static final int LIST_ROWS = 9;
    private static final int LIST_ROW_H = 28;
    private static final float LIST_TEXT_SCALE = 1.08F;

    private static final int FIELD_X = 286;
    private static final int FIELD_W = 338;
    private static final int SIDE_X = 636;
    private static final int BODY_LABEL_Y = 244;
    /**
     * Five body boxes at a step of 20 start at 258, and the last ends at 258 + 4 * 20 + 18 = 356,
     * above the action row at 386.
     */
    private static final int BODY_START_Y = 258;
    private static final int BODY_LINE_STEP = 20;
    private static final int ACTION_Y = 386;
    private static final int HINT_Y = 414;
    private static final int LINE_BOX_W = 360;
    private static final int LINE_TOOL_X = 654;
    private static final int PICKER_X = 98;
    private static final int PICKER_Y = 36;
    private static final int PICKER_W = 564;
    private static final int PICKER_H = 354;
    /**
     * Picker rows are inset 28 on each side, so PICKER_ROW_W is 564 - 56 = 508. Four rows of 48
     * from y 132 end at 324, inside the list bottom of 36 + 354 - 64 = 326.
     */
    private static final int PICKER_ROW_X = PICKER_X + 28;
    private static final int PICKER_ROW_Y = 132;
    private static final int PICKER_ROW_W = PICKER_W - 56;
    private static final int PICKER_ROW_H = 48;
    private static final int PICKER_ROWS = 4;

    /**
     * The source of every list. Selection indices point into it, or into the per-category views
     * built from it.
     */
    private final OpenEditorPayload payload;
    private Tab activeTab = Tab.CATEGORIES;
    /**
     * -1 means no record is selected, so the form holds a new, unsaved record. selectedEntryIndex
     * and selectedRecipeIndex are positions in filteredEntries and filteredRecipes, not in the
     * payload's full lists.
     */
    private int selectedCategoryIndex = -1;
    private int selectedEntryIndex = -1;
    /**
     * One scroll offset is shared by all three lists; switchTab resets it to zero.
     */
    private int scroll;
    /**
     * Strategy and hidden state are kept here because they are shown on cycling buttons rather
     * than in text boxes.
     */
    private boolean categoryHidden;
    private String categoryStrategy = "pool";
    /**
     * Recomputed by computeLayout on every init and every frame, so the canvas follows window
     * resizes.
     */
    private float layoutScale = 1.0F;
    private int originX;
    private int originY;

    private EditBox categoryIdBox;
    private EditBox categoryDisplayBox;
    private EditBox categoryIconBox;
    private EditBox categoryInitialBox;
    private EditBox categoryExperienceBox;

    private EditBox entryCategoryBox;
    private EditBox entryBox;
    private EditBox titleBox;
    private EditBox iconBox;
    private EditBox weightBox;
    private EditBox orderBox;
    private EditBox entryExperienceBox;

    private RevealButton strategyButton;
    private RevealButton hiddenButton;

    private RevealButton previousLinePageButton;
    private RevealButton nextLinePageButton;
    /**
     * The five boxes of the visible page; entryLines holds the whole body and is padded with
     * blanks as pages are visited.
     */
    private final List<EditBox> lineBoxes = new ArrayList<>();
    private final List<String> entryLines = new ArrayList<>();
    private int linePage;
    // The body line the line tools act on; pressing a tool button takes the focus off that line.
    private int toolLine;

    private boolean itemPickerOpen;
    /**
     * Target code for the picker: 0 and 1 are the category and entry icon boxes, 2 and 3 are the
     * recipe inputs, and 4 is the trigger box. Only code 4 changes what kind of id the picker
     * lists.
     */
    private int itemPickerTarget;
    private int itemPickerScroll;
    private EditBox itemSearchBox;

    private EditBox recipeTargetBox;
    private EditBox recipeTargetEntryBox;
    private EditBox recipeInputOneBox;
    private EditBox recipeInputTwoBox;
    private EditBox recipeTriggerBox;
    private RevealButton recipeTargetModeButton;
    private RevealButton recipeUnlockTypeButton;
    private RevealButton recipeConsumeButton;
    private RevealButton recipeHintVisibilityButton;
    private RevealButton recipeInputOnePickButton;
    private RevealButton recipeInputTwoPickButton;
    private RevealButton recipeTriggerPickButton;
    /**
     * Recipe form state that lives in buttons instead of boxes; newRecipe and loadRecipe reset all
     * of it.
     */
    private boolean recipeTargetsEntry;
    private boolean recipeConsumesInputs = true;
    private String recipeHintVisibility = RevealConfig.HintVisibility.AUTO.id();
    private String recipeUnlockType = RevealConfig.UnlockType.MATERIALS.id();
    private int selectedRecipeIndex = -1;

    /**
     * Opens the editor with no carried selection, so init picks the first category and its first
     * entry or recipe.
     */
    public StoryEditorScreen(OpenEditorPayload payload) {
        this(payload, null);
    }

    /**
     * restoreSelection runs here, before init has created any widget. It may only set the tab and
     * indices that init then reads.
     */
    private StoryEditorScreen(OpenEditorPayload payload, EditorSelection selection) {
        super(Component.translatable("screen.reveal.editor"));
        this.payload = payload;
        if (selection != null) {
            restoreSelection(selection);
        }
    }

    /**
     * The selection is captured from the current widgets, so an id that was just typed and saved
     * can be found in the replacement payload. For example, a new category saved as "foo" is
     * selected again if the new payload lists it.
     */
    public StoryEditorScreen refreshed(OpenEditorPayload replacement) {
        return new StoryEditorScreen(replacement, captureSelection());
    }

    @Override
    protected void init() {
        // Layout must come first, because every sx, sy, sw and sh call below reads the origin and
        // scale.
        computeLayout();
        // init can run more than once, and the entries tab adds five new boxes each time. Without
        // clearing, boxes from an earlier build would stay in the list.
        lineBoxes.clear();
        // The three tab buttons are built on every tab; selected marks the active one.
        addRenderableWidget(new RevealButton(sx(246), sy(44), sw(82), sh(22), Component.translatable("button.reveal.editor.tab_categories"), button -> switchTab(Tab.CATEGORIES)).style(RevealButton.Style.TAB).selected(activeTab == Tab.CATEGORIES));
        addRenderableWidget(new RevealButton(sx(338), sy(44), sw(82), sh(22), Component.translatable("button.reveal.editor.tab_entries"), button -> switchTab(Tab.ENTRIES)).style(RevealButton.Style.TAB).selected(activeTab == Tab.ENTRIES));
        addRenderableWidget(new RevealButton(sx(430), sy(44), sw(82), sh(22), Component.translatable("button.reveal.editor.tab_recipes"), button -> switchTab(Tab.RECIPES)).style(RevealButton.Style.TAB).selected(activeTab == Tab.RECIPES));
        // Each tab builder also fills its new boxes from the selected record, or from defaults.
        if (activeTab == Tab.CATEGORIES) {
            initCategoryWidgets();
        } else if (activeTab == Tab.ENTRIES) {
            initEntryWidgets();
        } else {
            initRecipeWidgets();
        }
        addRenderableWidget(new RevealButton(sx(200), sy(ACTION_Y), sw(42), sh(22), Component.translatable("button.reveal.close"), button -> onClose()).style(RevealButton.Style.GHOST));
    }

    /**
     * Builds the category form. It then loads the selected category, or the first one, or
     * new-category defaults when the payload has none.
     */
    private void initCategoryWidgets() {
        categoryIdBox = textBox(FIELD_X, 92, 150, 18, "screen.reveal.editor.category_id");
        categoryDisplayBox = textBox(474, 92, 150, 18, "screen.reveal.editor.category_display");
        categoryIconBox = textBox(FIELD_X, 134, FIELD_W, 18, "screen.reveal.editor.icon");
        categoryInitialBox = textBox(FIELD_X, 218, 92, 18, "screen.reveal.editor.initial_unlocked");
        categoryExperienceBox = textBox(428, 218, 92, 18, "screen.reveal.editor.experience_reward");
        // Labels are taken from the current fields, so restored or loaded state shows at once.
        strategyButton = new RevealButton(sx(FIELD_X), sy(176), sw(116), sh(22), strategyLabel(), button -> cycleStrategy());
        hiddenButton = new RevealButton(sx(428), sy(176), sw(92), sh(22), hiddenLabel(), button -> toggleHidden());
        strategyButton.style(RevealButton.Style.COMPACT);
        addRenderableWidget(strategyButton);
        hiddenButton.style(RevealButton.Style.COMPACT);
        addRenderableWidget(hiddenButton);
        addRenderableWidget(new RevealButton(sx(SIDE_X), sy(130), sw(86), sh(22), Component.translatable("button.reveal.editor.use_held"), button -> fillHeldIcon())).style(RevealButton.Style.COMPACT);
        // Target code 0 sends the picked item to categoryIconBox.
        addRenderableWidget(new RevealButton(sx(SIDE_X), sy(156), sw(86), sh(22), Component.translatable("button.reveal.editor.pick_item"), button -> openItemPicker(0))).style(RevealButton.Style.PRIMARY);
        addRenderableWidget(new RevealButton(sx(40), sy(ACTION_Y), sw(70), sh(22), Component.translatable("button.reveal.editor.new_category"), button -> newCategory())).style(RevealButton.Style.DEFAULT);
        addRenderableWidget(new RevealButton(sx(120), sy(ACTION_Y), sw(70), sh(22), Component.translatable("button.reveal.editor.delete_category"), button -> deleteCategory())).style(RevealButton.Style.DANGER);
        addRenderableWidget(new RevealButton(sx(618), sy(ACTION_Y), sw(104), sh(24), Component.translatable("button.reveal.editor.save_category"), button -> saveCategory())).style(RevealButton.Style.PRIMARY);
        // A refreshed payload can hold fewer categories than before, so an index past the end is
        // dropped.
        if (selectedCategoryIndex >= payload.categories().size()) {
            selectedCategoryIndex = -1;
        }

        if (selectedCategoryIndex >= 0) {
            loadCategory(payload.categories().get(selectedCategoryIndex));
        } else if (!payload.categories().isEmpty()) {
            selectedCategoryIndex = 0;
            loadCategory(payload.categories().getFirst());
        } else {
            newCategory();
        }
    }

    /**
     * Builds the entry form, the page buttons, five body boxes and four line tools. It then loads
     * an entry from the selected category's list.
     */
    private void initEntryWidgets() {
        entryCategoryBox = textBox(FIELD_X, 92, 150, 18, "screen.reveal.editor.category");
        entryBox = textBox(474, 92, 150, 18, "screen.reveal.editor.entry");
        titleBox = textBox(FIELD_X, 134, FIELD_W, 18, "screen.reveal.editor.title");
        iconBox = textBox(FIELD_X, 176, FIELD_W, 18, "screen.reveal.editor.icon");
        weightBox = textBox(FIELD_X, 218, 92, 18, "screen.reveal.editor.weight");
        orderBox = textBox(390, 218, 92, 18, "screen.reveal.editor.order");
        entryExperienceBox = textBox(494, 218, 92, 18, "screen.reveal.editor.experience_reward");
        addRenderableWidget(new RevealButton(sx(SIDE_X), sy(176), sw(86), sh(22), Component.translatable("button.reveal.editor.use_held"), button -> fillHeldIcon())).style(RevealButton.Style.COMPACT);
        // Target code 1 sends the picked item to the entry iconBox.
        addRenderableWidget(new RevealButton(sx(SIDE_X), sy(200), sw(86), sh(22), Component.translatable("button.reveal.editor.pick_item"), button -> openItemPicker(1))).style(RevealButton.Style.PRIMARY);
        previousLinePageButton = new RevealButton(sx(548), sy(237), sw(48), sh(18), Component.translatable("button.reveal.editor.prev_page"), button -> changeLinePage(-1)).style(RevealButton.Style.COMPACT);
        nextLinePageButton = new RevealButton(sx(602), sy(237), sw(48), sh(18), Component.translatable("button.reveal.editor.next_page"), button -> changeLinePage(1)).style(RevealButton.Style.COMPACT);
        addRenderableWidget(previousLinePageButton);
        addRenderableWidget(nextLinePageButton);
        addRenderableWidget(new RevealButton(sx(40), sy(ACTION_Y), sw(70), sh(22), Component.translatable("button.reveal.editor.new_entry"), button -> newEntry())).style(RevealButton.Style.DEFAULT);
        addRenderableWidget(new RevealButton(sx(120), sy(ACTION_Y), sw(70), sh(22), Component.translatable("button.reveal.editor.delete_entry"), button -> deleteEntry())).style(RevealButton.Style.DANGER);
        addRenderableWidget(new RevealButton(sx(618), sy(ACTION_Y), sw(104), sh(24), Component.translatable("button.reveal.editor.save_entry"), button -> saveEntry())).style(RevealButton.Style.PRIMARY);

        for (int i = 0; i < LINE_COUNT; i++) {
            EditBox box = textBox(FIELD_X, BODY_START_Y + i * BODY_LINE_STEP, LINE_BOX_W, 18, "screen.reveal.editor.line");
            // Body lines may be up to 180 characters, more than the 128 that textBox sets.
            box.setMaxLength(180);
            lineBoxes.add(box);
        }
        // Line tools beside the body lines; a button's onPress runs before focus moves to it, so they act on the line
        // box clicked last.
        addRenderableWidget(new RevealButton(sx(LINE_TOOL_X), sy(BODY_START_Y), sw(46), sh(18), Component.translatable("button.reveal.editor.line_insert"), button -> addLineAfterFocused())).style(RevealButton.Style.COMPACT);
        addRenderableWidget(new RevealButton(sx(LINE_TOOL_X), sy(BODY_START_Y + BODY_LINE_STEP), sw(46), sh(18), Component.translatable("button.reveal.editor.line_delete"), button -> deleteFocusedLine())).style(RevealButton.Style.COMPACT);
        addRenderableWidget(new RevealButton(sx(LINE_TOOL_X), sy(BODY_START_Y + 2 * BODY_LINE_STEP), sw(46), sh(18), Component.translatable("button.reveal.editor.line_up"), button -> moveFocusedLine(-1))).style(RevealButton.Style.COMPACT);
        addRenderableWidget(new RevealButton(sx(LINE_TOOL_X), sy(BODY_START_Y + 3 * BODY_LINE_STEP), sw(46), sh(18), Component.translatable("button.reveal.editor.line_down"), button -> moveFocusedLine(1))).style(RevealButton.Style.COMPACT);

        // The entry list is filtered by category, so a category is chosen before filteredEntries
        // is built.
        if (selectedCategoryIndex < 0 && !payload.categories().isEmpty()) {
            selectedCategoryIndex = 0;
        }
        List<OpenEditorPayload.EntryPayload> entries = filteredEntries();
        // A stale entry position from an earlier payload or category is dropped before use.
        if (selectedEntryIndex >= entries.size()) {
            selectedEntryIndex = -1;
        }
        if (selectedEntryIndex >= 0) {
            loadEntry(entries.get(selectedEntryIndex));
        } else if (!entries.isEmpty()) {
            selectedEntryIndex = 0;
            loadEntry(entries.getFirst());
        } else {
            newEntry();
        }
    }

    /**
     * Builds the recipe form. The first input box and the trigger box sit at the same place, and
     * updateRecipeOptionWidgets, called through loadRecipe or newRecipe, shows only the one that
     * fits the unlock type.
     */
    private void initRecipeWidgets() {
        recipeTargetBox = textBox(FIELD_X, 104, 150, 18, "screen.reveal.editor.recipe_target");
        // The target box only displays the selected category; saveRecipe overwrites its text.
        recipeTargetBox.active = false;
        recipeTargetModeButton = new RevealButton(sx(474), sy(102), sw(150), sh(22), recipeTargetModeLabel(), button -> toggleRecipeTargetMode());
        recipeTargetModeButton.style(RevealButton.Style.COMPACT);
        addRenderableWidget(recipeTargetModeButton);
        recipeTargetEntryBox = textBox(FIELD_X, 146, FIELD_W, 18, "screen.reveal.editor.recipe_target_entry");
        recipeUnlockTypeButton = new RevealButton(sx(FIELD_X), sy(178), sw(220), sh(22), recipeUnlockTypeLabel(), button -> cycleRecipeUnlockType()).style(RevealButton.Style.COMPACT);
        addRenderableWidget(recipeUnlockTypeButton);
        recipeInputOneBox = textBox(FIELD_X, 222, FIELD_W, 18, "screen.reveal.editor.recipe_input_one");
        recipeTriggerBox = textBox(FIELD_X, 222, FIELD_W, 18, "screen.reveal.editor.trigger_value");
        recipeTriggerBox.active = false;
        recipeInputTwoBox = textBox(FIELD_X, 266, FIELD_W, 18, "screen.reveal.editor.recipe_input_two");
        // Picker codes 2 and 3 fill the two material inputs. Code 4 fills the trigger box, and its
        // list kind follows the unlock type.
        recipeInputOnePickButton = new RevealButton(sx(SIDE_X), sy(220), sw(86), sh(22), Component.translatable("button.reveal.editor.pick_item"), button -> openItemPicker(2)).style(RevealButton.Style.PRIMARY);
        recipeInputTwoPickButton = new RevealButton(sx(SIDE_X), sy(264), sw(86), sh(22), Component.translatable("button.reveal.editor.pick_item"), button -> openItemPicker(3)).style(RevealButton.Style.PRIMARY);
        recipeTriggerPickButton = new RevealButton(sx(SIDE_X), sy(220), sw(86), sh(22), triggerPickerButtonLabel(), button -> openItemPicker(4)).style(RevealButton.Style.PRIMARY);
        addRenderableWidget(recipeInputOnePickButton);
        addRenderableWidget(recipeInputTwoPickButton);
        addRenderableWidget(recipeTriggerPickButton);
        recipeConsumeButton = new RevealButton(sx(FIELD_X), sy(298), sw(180), sh(22), recipeConsumeLabel(), button -> toggleRecipeConsumption());
        recipeConsumeButton.style(RevealButton.Style.COMPACT);
        addRenderableWidget(recipeConsumeButton);
        recipeHintVisibilityButton = new RevealButton(sx(476), sy(298), sw(148), sh(22), recipeHintVisibilityLabel(), button -> cycleRecipeHintVisibility());
        recipeHintVisibilityButton.style(RevealButton.Style.COMPACT);
        addRenderableWidget(recipeHintVisibilityButton);
        addRenderableWidget(new RevealButton(sx(40), sy(ACTION_Y), sw(70), sh(22), Component.translatable("button.reveal.editor.add_recipe"), button -> newRecipe())).style(RevealButton.Style.DEFAULT);
        addRenderableWidget(new RevealButton(sx(120), sy(ACTION_Y), sw(70), sh(22), Component.translatable("button.reveal.editor.delete_recipe"), button -> deleteRecipe())).style(RevealButton.Style.DANGER);
        addRenderableWidget(new RevealButton(sx(618), sy(ACTION_Y), sw(104), sh(24), Component.translatable("button.reveal.editor.save_recipe"), button -> saveRecipe())).style(RevealButton.Style.PRIMARY);
        // Only recipes whose target is the selected category are listed and selectable.
        List<OpenEditorPayload.RecipePayload> recipes = filteredRecipes();
        if (selectedRecipeIndex >= recipes.size()) {
            selectedRecipeIndex = -1;
        }
        if (selectedRecipeIndex >= 0) {
            loadRecipe(recipes.get(selectedRecipeIndex));
        } else if (!recipes.isEmpty()) {
            selectedRecipeIndex = 0;
            loadRecipe(recipes.getFirst());
        } else {
            newRecipe();
        }
    }

    /**
     * Creates a scaled text box in logical coordinates with a default limit of 128 characters, and
     * registers it for rendering and input.
     */
    private EditBox textBox(int x, int y, int w, int h, String key) {
        EditBox box = new EditBox(font, sx(x), sy(y), sw(w), sh(h), Component.translatable(key));
        box.setMaxLength(128);
        addRenderableWidget(box);
        return box;
    }

    /**
     * Clicking the active tab does nothing, so typed values are kept. The picker is closed first
     * because its search box is a widget that clearWidgets would drop. The category selection
     * survives, so the new tab opens on the same category.
     */
    private void switchTab(Tab tab) {
        if (activeTab == tab) {
            return;
        }
        closeItemPicker();
        activeTab = tab;
        scroll = 0;
        selectedEntryIndex = -1;
        selectedRecipeIndex = -1;
        clearWidgets();
        init();
    }

    /**
     * Takes the smaller fit ratio, with a floor of 0.42, and centres the result. For a 480 by 300
     * window the room is 452 by 264, so the ratios are 0.595 and 0.614 and the scale is 0.595. The
     * canvas becomes 452 by 256, with its origin at 14 and 22.
     */
    private void computeLayout() {
        float availableWidth = Math.max(1, width - MARGIN_X * 2);
        float availableHeight = Math.max(1, height - MARGIN_Y * 2);
        layoutScale = Math.max(0.42F, Math.min(availableWidth / DESIGN_W, availableHeight / DESIGN_H));
        int scaledW = Math.round(DESIGN_W * layoutScale);
        int scaledH = Math.round(DESIGN_H * layoutScale);
        // The origin never goes below the margin, so a canvas held at the 0.42 floor grows past
        // the right and bottom edges instead of the top left.
        originX = Math.max(MARGIN_X, (width - scaledW) / 2);
        originY = Math.max(MARGIN_Y, (height - scaledH) / 2);
    }

    /**
     * Logical to screen position: scale, then offset by the origin.
     */
    private int sx(int logicalX) {
        return originX + Math.round(logicalX * layoutScale);
    }

    private int sy(int logicalY) {
        return originY + Math.round(logicalY * layoutScale);
    }

    /**
     * Sizes are at least one pixel, so a widget keeps a usable size at any scale.
     */
    private int sw(int logicalW) {
        return Math.max(1, Math.round(logicalW * layoutScale));
    }

    private int sh(int logicalH) {
        return Math.max(1, Math.round(logicalH * layoutScale));
    }

    /**
     * Screen to logical position, the inverse of sx. At scale 0.595 with origin x 14, screen x 200
     * maps to 186 / 0.595, which rounds to 313. The small floor on the scale avoids a division by
     * zero.
     */
    private int toLogicalX(double screenX) {
        return Math.round((float) ((screenX - originX) / Math.max(layoutScale, 0.0001F)));
    }

    private int toLogicalY(double screenY) {
        return Math.round((float) ((screenY - originY) / Math.max(layoutScale, 0.0001F)));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }

    /**
     * Overridden to draw nothing, so the RevealUi.dim in render is the only backdrop.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Layout is recomputed every frame, so a resize is picked up before anything is drawn or
        // hit-tested.
        computeLayout();
        RevealUi.dim(graphics, width, height);
        // Mouse positions are converted once, because renderLogical and drawItemPicker test hover
        // in logical units.
        int logicalMouseX = toLogicalX(mouseX);
        int logicalMouseY = toLogicalY(mouseY);
        graphics.pose().pushPose();
        // Translating to the origin and then scaling lets all panel drawing use raw logical
        // numbers.
        graphics.pose().translate(originX, originY, 0);
        graphics.pose().scale(layoutScale, layoutScale, 1.0F);
        renderLogical(graphics, logicalMouseX, logicalMouseY);
        graphics.pose().popPose();

        if (!itemPickerOpen) {
            // Preserve vanilla widget hovering without drawing another background over
            // the already-rendered RevealUi panel.
            super.render(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // With the picker open, super.render is skipped, so the form widgets underneath are not
        // drawn. The overlay is raised in depth so it covers the panel already drawn.
        graphics.pose().pushPose();
        graphics.pose().translate(originX, originY, 600);
        graphics.pose().scale(layoutScale, layoutScale, 1.0F);
        drawItemPicker(graphics, logicalMouseX, logicalMouseY);
        graphics.pose().popPose();
        // The search box is drawn outside the scale transform, because sx and sy already placed it
        // in screen pixels; only the depth is raised above the overlay.
        if (itemSearchBox != null) {
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, 700);
            itemSearchBox.render(graphics, mouseX, mouseY, partialTick);
            graphics.pose().popPose();
        }
    }

    /**
     * Draws the panel, the list for the active tab, and field labels 12 logical pixels above their
     * boxes.
     */
    private void renderLogical(GuiGraphics graphics, int mouseX, int mouseY) {
        RevealUi.paperPanel(graphics, 0, 0, DESIGN_W, DESIGN_H);
        RevealUi.titlePlaque(graphics, font, title, DESIGN_W / 2, 34);
        if (activeTab == Tab.CATEGORIES) {
            drawCategoryList(graphics, mouseX, mouseY);
            label(graphics, "screen.reveal.editor.category_id", FIELD_X, 80);
            label(graphics, "screen.reveal.editor.category_display", 474, 80);
            label(graphics, "screen.reveal.editor.icon", FIELD_X, 122);
            label(graphics, "screen.reveal.editor.strategy", FIELD_X, 164);
            label(graphics, "screen.reveal.editor.hidden", 428, 164);
            label(graphics, "screen.reveal.editor.initial_unlocked", FIELD_X, 206);
            label(graphics, "screen.reveal.editor.experience_reward", 428, 206);
            graphics.drawString(font, Component.translatable("screen.reveal.editor.category_hint"), FIELD_X, HINT_Y, RevealUi.INK_FADED, false);
        } else if (activeTab == Tab.ENTRIES) {
            drawEntryList(graphics, mouseX, mouseY);
            label(graphics, "screen.reveal.editor.category", FIELD_X, 80);
            label(graphics, "screen.reveal.editor.entry", 474, 80);
            label(graphics, "screen.reveal.editor.title", FIELD_X, 122);
            label(graphics, "screen.reveal.editor.icon", FIELD_X, 164);
            label(graphics, "screen.reveal.editor.weight", FIELD_X, 206);
            label(graphics, "screen.reveal.editor.order", 390, 206);
            label(graphics, "screen.reveal.editor.experience_reward", 494, 206);
            label(graphics, "screen.reveal.editor.lines", FIELD_X, BODY_LABEL_Y);
            // Shows a one-based page number out of totalLinePages.
            graphics.drawString(font, Component.translatable("screen.reveal.editor.page", linePage + 1, totalLinePages()), 492, BODY_LABEL_Y, RevealUi.INK_FADED, false);
            graphics.drawString(font, Component.translatable("screen.reveal.editor.entry_hint"), FIELD_X, HINT_Y, RevealUi.INK_FADED, false);
        } else {
            drawRecipeList(graphics, mouseX, mouseY);
            label(graphics, "screen.reveal.editor.recipe_target", FIELD_X, 92);
            label(graphics, "screen.reveal.editor.recipe_target_entry", FIELD_X, 134);
            label(graphics, "screen.reveal.editor.unlock_type", FIELD_X, 166);
            // The label follows the unlock type, matching whichever of the first input box or
            // trigger box is visible.
            label(graphics, recipeUnlockType.equals(RevealConfig.UnlockType.MATERIALS.id()) ? "screen.reveal.editor.recipe_input_one" : "screen.reveal.editor.trigger_value", FIELD_X, 210);
            if (recipeUnlockType.equals(RevealConfig.UnlockType.MATERIALS.id())) {
                label(graphics, "screen.reveal.editor.recipe_input_two", FIELD_X, 254);
            }
            // HINT_Y - 84 puts the recipe hint at 330, just below the option buttons at 298.
            graphics.drawString(font, Component.translatable("screen.reveal.editor.recipe_hint"), FIELD_X, HINT_Y - 84, RevealUi.INK_FADED, false);
        }
    }

    private void label(GuiGraphics graphics, String key, int x, int y) {
        graphics.drawString(font, Component.translatable(key), x, y, RevealUi.INK_FADED, false);
    }

    /**
     * The first shown row is clamped so the last window is full. With 12 categories and scroll 10,
     * start is min(10, 12 - 9) = 3 and rows 3 to 11 are shown. The hover rectangle matches the
     * click rectangle in mouseClicked.
     */
    private void drawCategoryList(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(LIST_X - 10, LIST_Y - 28, LIST_X + LIST_W + 10, LIST_Y + LIST_H + 12, 0x55351E12);
        drawScaledString(graphics, Component.translatable("screen.reveal.editor.categories"), LIST_X, LIST_Y - 21, LIST_TEXT_SCALE, RevealUi.INK);
        int start = Math.max(0, Math.min(scroll, Math.max(0, payload.categories().size() - LIST_ROWS)));
        for (int row = 0; row < LIST_ROWS; row++) {
            int index = start + row;
            if (index >= payload.categories().size()) {
                break;
            }
            OpenEditorPayload.CategoryPayload category = payload.categories().get(index);
            int y = LIST_Y + row * LIST_ROW_H;
            boolean selected = index == selectedCategoryIndex;
            boolean hover = isInside(mouseX, mouseY, LIST_X - 4, y - 3, LIST_W + 8, LIST_ROW_H - 4);
            if (selected || hover) {
                graphics.fill(LIST_X - 6, y - 4, LIST_X + LIST_W + 6, y + LIST_ROW_H - 3, selected ? 0x55B7773D : 0x22FFFFFF);
            }
            // A trailing asterisk marks a hidden category in the list.
            String suffix = category.hidden() ? " *" : "";
            drawScaledString(graphics, Component.literal(category.id() + "  " + category.strategy() + suffix), LIST_X, y, LIST_TEXT_SCALE, selected ? RevealUi.INK : RevealUi.INK_FADED);
        }
    }

    /**
     * Same scrolling window as the category list, over the selected category's entries. Highlight
     * compares positions in that filtered list.
     */
    private void drawEntryList(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(LIST_X - 10, LIST_Y - 28, LIST_X + LIST_W + 10, LIST_Y + LIST_H + 12, 0x55351E12);
        drawScaledString(graphics, Component.translatable("screen.reveal.editor.entries_in", selectedCategoryId()), LIST_X, LIST_Y - 21, LIST_TEXT_SCALE, RevealUi.INK);
        List<OpenEditorPayload.EntryPayload> entries = filteredEntries();
        int start = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - LIST_ROWS)));
        for (int row = 0; row < LIST_ROWS; row++) {
            int index = start + row;
            if (index >= entries.size()) {
                break;
            }
            OpenEditorPayload.EntryPayload entry = entries.get(index);
            int y = LIST_Y + row * LIST_ROW_H;
            boolean selected = index == selectedEntryIndex;
            boolean hover = isInside(mouseX, mouseY, LIST_X - 4, y - 3, LIST_W + 8, LIST_ROW_H - 4);
            if (selected || hover) {
                graphics.fill(LIST_X - 6, y - 4, LIST_X + LIST_W + 6, y + LIST_ROW_H - 3, selected ? 0x55B7773D : 0x22FFFFFF);
            }
            drawScaledString(graphics, Component.literal(entry.entry()), LIST_X, y, LIST_TEXT_SCALE, selected ? RevealUi.INK : RevealUi.INK_FADED);
        }
    }

    /**
     * Lists the selected category's recipes, or an empty-state line when it has none.
     */
    private void drawRecipeList(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(LIST_X - 10, LIST_Y - 28, LIST_X + LIST_W + 10, LIST_Y + LIST_H + 12, 0x55351E12);
        drawScaledString(graphics, Component.translatable("screen.reveal.editor.recipes_in", selectedCategoryDisplayName()), LIST_X, LIST_Y - 21, LIST_TEXT_SCALE, RevealUi.INK);
        List<OpenEditorPayload.RecipePayload> recipes = filteredRecipes();
        if (recipes.isEmpty()) {
            drawScaledString(graphics, Component.translatable("screen.reveal.editor.no_recipes_for_category", selectedCategoryDisplayName()), LIST_X, LIST_Y, LIST_TEXT_SCALE, RevealUi.INK_FADED);
            return;
        }
        int start = Math.max(0, Math.min(scroll, Math.max(0, recipes.size() - LIST_ROWS)));
        for (int row = 0; row < LIST_ROWS; row++) {
            int index = start + row;
            if (index >= recipes.size()) {
                break;
            }
            OpenEditorPayload.RecipePayload recipe = recipes.get(index);
            int y = LIST_Y + row * LIST_ROW_H;
            boolean selected = index == selectedRecipeIndex;
            boolean hover = isInside(mouseX, mouseY, LIST_X - 4, y - 3, LIST_W + 8, LIST_ROW_H - 4);
            if (selected || hover) {
                graphics.fill(LIST_X - 6, y - 4, LIST_X + LIST_W + 6, y + LIST_ROW_H - 3, selected ? 0x55B7773D : 0x22FFFFFF);
            }
            // Names are cut to 196 font pixels, measured before the 1.08 text scale is applied.
            drawScaledString(graphics, Component.literal(shorten(recipeDisplayName(recipe), LIST_W - 24)), LIST_X, y, LIST_TEXT_SCALE, selected ? RevealUi.INK : RevealUi.INK_FADED);
        }
    }

    /**
     * Scaling about the text's own origin keeps x and y as plain logical positions whatever the
     * scale.
     */
    private void drawScaledString(GuiGraphics graphics, Component text, float x, float y, float scale, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Draws the modal picker: a full-canvas cover, nested frames, a title and hint chosen by
     * picker kind, an X box, up to four result rows and a footer. Results are rebuilt on every
     * frame from the current search text.
     */
    private void drawItemPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(0, 0, DESIGN_W, DESIGN_H, 0xF2050403);
        graphics.fill(PICKER_X - 12, PICKER_Y - 12, PICKER_X + PICKER_W + 12, PICKER_Y + PICKER_H + 12, 0xFF1A0F0A);
        graphics.fill(PICKER_X, PICKER_Y, PICKER_X + PICKER_W, PICKER_Y + PICKER_H, 0xFF5C3927);
        graphics.fill(PICKER_X + 5, PICKER_Y + 5, PICKER_X + PICKER_W - 5, PICKER_Y + PICKER_H - 5, RevealUi.PAPER_DARK);
        graphics.fill(PICKER_X + 11, PICKER_Y + 11, PICKER_X + PICKER_W - 11, PICKER_Y + PICKER_H - 11, RevealUi.PAPER);
        PickerKind pickerKind = pickerKind();
        graphics.drawCenteredString(font, Component.translatable("screen.reveal.editor.picker_title." + pickerKind.id), DESIGN_W / 2, PICKER_Y + 16, RevealUi.INK);
        graphics.fill(PICKER_X + PICKER_W - 42, PICKER_Y + 10, PICKER_X + PICKER_W - 14, PICKER_Y + 34, 0x55B7773D);
        graphics.drawCenteredString(font, Component.literal("X"), PICKER_X + PICKER_W - 28, PICKER_Y + 18, RevealUi.INK);
        graphics.drawString(font, Component.translatable("screen.reveal.editor.picker_hint." + pickerKind.id), PICKER_X + 18, PICKER_Y + 45, RevealUi.INK_FADED, false);

        int listTop = PICKER_ROW_Y - 8;
        int listBottom = PICKER_Y + PICKER_H - 64;
        graphics.fill(PICKER_X + 18, listTop, PICKER_X + PICKER_W - 18, listBottom, 0xFFEAD8AE);

        List<ResourceLocation> results = pickerResults();
        // The scroll is clamped here because the result count shrinks as the search narrows. With
        // 30 results the most it can be is 26.
        int maxScroll = Math.max(0, results.size() - PICKER_ROWS);
        itemPickerScroll = Math.max(0, Math.min(itemPickerScroll, maxScroll));
        // The target box's current value is used to highlight the matching row and is shown in the
        // footer.
        String current = pickerTargetBox() == null ? "" : pickerTargetBox().getValue().trim();
        for (int row = 0; row < PICKER_ROWS; row++) {
            int index = itemPickerScroll + row;
            if (index >= results.size()) {
                break;
            }
            ResourceLocation id = results.get(index);
            int y = PICKER_ROW_Y + row * PICKER_ROW_H;
            // Stops at a row that would cross the list bottom. With the current constants all four
            // rows fit.
            if (y + PICKER_ROW_H - 5 > listBottom) {
                break;
            }
            boolean selected = id.toString().equals(current);
            boolean hover = isInside(mouseX, mouseY, PICKER_ROW_X - 10, y - 6, PICKER_ROW_W + 20, PICKER_ROW_H - 4);
            if (selected) {
                graphics.fill(PICKER_ROW_X - 10, y - 6, PICKER_ROW_X + PICKER_ROW_W + 10, y + PICKER_ROW_H - 4, 0x6635E7D6);
            } else if (hover) {
                graphics.fill(PICKER_ROW_X - 10, y - 6, PICKER_ROW_X + PICKER_ROW_W + 10, y + PICKER_ROW_H - 4, 0x55B7773D);
            }
            ItemStack stack = pickerIcon(id);
            graphics.renderItem(stack, PICKER_ROW_X, y + 11);
            drawScaledString(graphics, Component.literal(shorten(pickerDisplayName(id), PICKER_ROW_W - 56)), PICKER_ROW_X + 30, y + 4, 1.12F, RevealUi.INK);
            drawScaledString(graphics, Component.literal(id.toString()), PICKER_ROW_X + 30, y + 27, 1.05F, RevealUi.INK_FADED);
        }
        graphics.fill(PICKER_X + 12, PICKER_Y + PICKER_H - 58, PICKER_X + PICKER_W - 12, PICKER_Y + PICKER_H - 12, RevealUi.PAPER);
        graphics.fill(PICKER_X + 18, PICKER_Y + PICKER_H - 58, PICKER_X + PICKER_W - 18, PICKER_Y + PICKER_H - 57, 0x55351E12);
        // Shows the total match count and the current target value, or "-" when it is blank.
        graphics.drawString(font, Component.translatable("screen.reveal.editor.picker_count", results.size()), PICKER_X + 18, PICKER_Y + PICKER_H - 38, RevealUi.INK_FADED, false);
        graphics.drawString(font, Component.translatable("screen.reveal.editor.item_picker_selected", current.isBlank() ? "-" : current), PICKER_X + 140, PICKER_Y + PICKER_H - 38, RevealUi.INK_FADED, false);
    }

    /**
     * Opens the picker for a target code and replaces any old search box. The search is seeded
     * from the target box with a leading "#" removed, so a tag input "#minecraft:logs" starts as
     * the search "minecraft:logs". Focus is set on both the screen and the box so typing goes
     * straight into the search.
     */
    private void openItemPicker(int target) {
        itemPickerTarget = target;
        itemPickerOpen = true;
        itemPickerScroll = 0;
        if (itemSearchBox != null) {
            removeWidget(itemSearchBox);
        }
        // Placed in screen pixels from the logical picker layout, 20 units above the first row.
        itemSearchBox = new EditBox(font, sx(PICKER_ROW_X - 10), sy(PICKER_ROW_Y - 20), sw(PICKER_ROW_W + 20), sh(20), Component.translatable("screen.reveal.editor.item_picker_search"));
        itemSearchBox.setMaxLength(80);
        EditBox targetBox = pickerTargetBox();
        String value = targetBox == null ? "" : targetBox.getValue().trim();
        itemSearchBox.setValue(value.startsWith("#") ? value.substring(1) : value);
        addRenderableWidget(itemSearchBox);
        setFocused(itemSearchBox);
        itemSearchBox.setFocused(true);
    }

    /**
     * Setting the box to null matters because render, keyPressed and charTyped check it before
     * using it.
     */
    private void closeItemPicker() {
        itemPickerOpen = false;
        if (itemSearchBox != null) {
            removeWidget(itemSearchBox);
            itemSearchBox = null;
        }
    }

    /**
     * Collects every candidate id for the current kind, then keeps those whose id or display name
     * holds the query, without regard to case. It sorts them by display name and then by id.
     * Biomes need a loaded level and advancements need a connection; without one the list stays
     * empty. This runs on every frame, click and scroll while open.
     */
    private List<ResourceLocation> pickerResults() {
        String query = itemSearchBox == null ? "" : itemSearchBox.getValue().trim().toLowerCase(Locale.ROOT);
        List<ResourceLocation> results = new ArrayList<>();
        Minecraft minecraft = Minecraft.getInstance();
        switch (pickerKind()) {
            case ITEM -> results.addAll(BuiltInRegistries.ITEM.keySet());
            case ENTITY -> results.addAll(BuiltInRegistries.ENTITY_TYPE.keySet());
            case BIOME -> {
                if (minecraft.level != null) {
                    results.addAll(minecraft.level.registryAccess().registryOrThrow(Registries.BIOME).keySet());
                }
            }
            case ADVANCEMENT -> {
                if (minecraft.getConnection() != null) {
                    for (AdvancementNode node : minecraft.getConnection().getAdvancements().getTree().nodes()) {
                        results.add(node.holder().id());
                    }
                }
            }
        }
        results.removeIf(id -> {
            String idText = id.toString().toLowerCase(Locale.ROOT);
            String nameText = pickerDisplayName(id).toLowerCase(Locale.ROOT);
            // A blank query keeps everything; otherwise either the id text or the display name
            // must contain it.
            return !query.isBlank() && !idText.contains(query) && !nameText.contains(query);
        });
        results.sort((left, right) -> {
            int byName = pickerDisplayName(left).compareToIgnoreCase(pickerDisplayName(right));
            return byName != 0 ? byName : left.compareTo(right);
        });
        return results;
    }

    /**
     * Only target code 4 depends on the recipe's unlock type; every other code lists items.
     * MATERIALS also maps to items.
     */
    private PickerKind pickerKind() {
        if (itemPickerTarget != 4) {
            return PickerKind.ITEM;
        }
        return switch (RevealConfig.UnlockType.fromName(recipeUnlockType)) {
            case KILL_ENTITY -> PickerKind.ENTITY;
            case ADVANCEMENT -> PickerKind.ADVANCEMENT;
            case ENTER_BIOME -> PickerKind.BIOME;
            case MATERIALS -> PickerKind.ITEM;
        };
    }

    /**
     * Items show their own icon. Each other kind shows one fixed item icon: a name tag, a grass
     * block or a knowledge book.
     */
    private ItemStack pickerIcon(ResourceLocation id) {
        return switch (pickerKind()) {
            case ITEM -> new ItemStack(BuiltInRegistries.ITEM.get(id));
            case ENTITY -> new ItemStack(Items.NAME_TAG);
            case BIOME -> new ItemStack(Items.GRASS_BLOCK);
            case ADVANCEMENT -> new ItemStack(Items.KNOWLEDGE_BOOK);
        };
    }

    private String pickerDisplayName(ResourceLocation id) {
        return switch (pickerKind()) {
            case ITEM -> localizedItemName(id);
            case ENTITY -> BuiltInRegistries.ENTITY_TYPE.get(id).getDescription().getString();
            case BIOME -> translatedResourceName("biome", id);
            case ADVANCEMENT -> advancementTitle(id);
        };
    }

    /**
     * Uses the advancement's display title when the node has a display. Otherwise, or with no
     * connection or node, it falls back to the last path segment.
     */
    private String advancementTitle(ResourceLocation id) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() != null) {
            AdvancementNode node = minecraft.getConnection().getAdvancements().getTree().get(id);
            if (node != null) {
                return node.advancement().display()
                        .map(display -> display.getTitle().getString())
                        .orElseGet(() -> shortResourceName(id));
            }
        }
        return shortResourceName(id);
    }

    /**
     * Builds a key such as "biome.minecraft.dark_forest", with slashes in the path turned into
     * dots. Component.translatable returns the key itself when no translation exists, and that
     * case falls back to the short name.
     */
    private String translatedResourceName(String prefix, ResourceLocation id) {
        String key = prefix + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        String translated = Component.translatable(key).getString();
        return translated.equals(key) ? shortResourceName(id) : translated;
    }

    /**
     * Keeps the part after the last slash and turns underscores into spaces, so "story/first_step"
     * becomes "first step".
     */
    private static String shortResourceName(ResourceLocation id) {
        String path = id.getPath();
        int slash = path.lastIndexOf('/');
        return path.substring(slash + 1).replace('_', ' ');
    }

    /**
     * The close hit box, 36 by 30, is larger than the drawn X box. A row hit writes the full id
     * into the target and closes the picker. Other clicks on the panel return true, and clicks
     * outside it return false; either way mouseClicked passes none of them on to the widgets
     * underneath.
     */
    private boolean handleItemPickerClick(int logicalX, int logicalY) {
        if (isInside(logicalX, logicalY, PICKER_X + PICKER_W - 46, PICKER_Y + 8, 36, 30)) {
            closeItemPicker();
            return true;
        }
        List<ResourceLocation> results = pickerResults();
        for (int row = 0; row < PICKER_ROWS; row++) {
            // Rows use the same scroll and layout as drawItemPicker, and drawItemPicker already
            // clamped the scroll, so a click lands on the row that was drawn.
            int index = itemPickerScroll + row;
            int y = PICKER_ROW_Y + row * PICKER_ROW_H;
            if (index < results.size() && isInside(logicalX, logicalY, PICKER_ROW_X - 8, y - 5, PICKER_ROW_W + 16, PICKER_ROW_H - 2)) {
                EditBox targetBox = pickerTargetBox();
                if (targetBox != null) {
                    targetBox.setValue(results.get(index).toString());
                }
                closeItemPicker();
                return true;
            }
        }
        return isInside(logicalX, logicalY, PICKER_X - 8, PICKER_Y - 8, PICKER_W + 16, PICKER_H + 16);
    }

    /**
     * Maps a target code to its box. A box from a tab that has not been built yet is still null,
     * so callers check for null.
     */
    private EditBox pickerTargetBox() {
        return switch (itemPickerTarget) {
            case 0 -> categoryIconBox;
            case 1 -> iconBox;
            case 2 -> recipeInputOneBox;
            case 3 -> recipeInputTwoBox;
            case 4 -> recipeTriggerBox;
            default -> null;
        };
    }

    /**
     * Half-open bounds: the left and top edges count as inside, the right and bottom edges do not.
     */
    private boolean isInside(int mouseX, int mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int logicalX = toLogicalX(mouseX);
        int logicalY = toLogicalY(mouseY);
        // While the picker is open, the search box gets the first chance at a click and the picker
        // handler gets the rest. super.mouseClicked is not called, so hidden form widgets cannot
        // react.
        if (itemPickerOpen) {
            if (itemSearchBox != null && itemSearchBox.mouseClicked(mouseX, mouseY, button)) {
                setFocused(itemSearchBox);
                return true;
            }
            return handleItemPickerClick(logicalX, logicalY);
        }
        // List rows are tested before super so a row click loads that record. The start formula
        // matches the drawing code, so the rows clicked are the rows shown.
        if (activeTab == Tab.CATEGORIES) {
            int start = Math.max(0, Math.min(scroll, Math.max(0, payload.categories().size() - LIST_ROWS)));
            for (int row = 0; row < LIST_ROWS; row++) {
                int index = start + row;
                int y = LIST_Y + row * LIST_ROW_H;
                if (index < payload.categories().size() && isInside(logicalX, logicalY, LIST_X - 4, y - 3, LIST_W + 8, LIST_ROW_H - 4)) {
                    selectedCategoryIndex = index;
                    loadCategory(payload.categories().get(index));
                    return true;
                }
            }
        } else if (activeTab == Tab.ENTRIES) {
            List<OpenEditorPayload.EntryPayload> entries = filteredEntries();
            int start = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - LIST_ROWS)));
            for (int row = 0; row < LIST_ROWS; row++) {
                int index = start + row;
                int y = LIST_Y + row * LIST_ROW_H;
                if (index < entries.size() && isInside(logicalX, logicalY, LIST_X - 4, y - 3, LIST_W + 8, LIST_ROW_H - 4)) {
                    selectedEntryIndex = index;
                    loadEntry(entries.get(index));
                    return true;
                }
            }
        } else {
            List<OpenEditorPayload.RecipePayload> recipes = filteredRecipes();
            int start = Math.max(0, Math.min(scroll, Math.max(0, recipes.size() - LIST_ROWS)));
            for (int row = 0; row < LIST_ROWS; row++) {
                int index = start + row;
                int y = LIST_Y + row * LIST_ROW_H;
                if (index < recipes.size() && isInside(logicalX, logicalY, LIST_X - 4, y - 3, LIST_W + 8, LIST_ROW_H - 4)) {
                    selectedRecipeIndex = index;
                    loadRecipe(recipes.get(index));
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int logicalX = toLogicalX(mouseX);
        int logicalY = toLogicalY(mouseY);
        if (itemPickerOpen) {
            int size = pickerResults().size();
            // One row per wheel notch, whatever the scroll amount. A negative scrollY (wheel down)
            // raises the offset, which is clamped to size - 4.
            itemPickerScroll = Math.max(0, Math.min(Math.max(0, size - PICKER_ROWS), itemPickerScroll - (int) Math.signum(scrollY)));
            return true;
        }
        // The page-scroll area spans from the line label row down past the fifth box, and across
        // to cover the line tool buttons: 436 wide and 128 tall, starting at x 286 and y 232.
        // Wheel down goes to the next page.
        if (activeTab == Tab.ENTRIES && isInside(logicalX, logicalY, FIELD_X, BODY_START_Y - 26, LINE_BOX_W + 76, LINE_COUNT * BODY_LINE_STEP + 28)) {
            changeLinePage(scrollY < 0.0 ? 1 : -1);
            return true;
        }
        if (isInside(logicalX, logicalY, LIST_X - 10, LIST_Y - 28, LIST_W + 20, LIST_H + 40)) {
            int size = activeTab == Tab.CATEGORIES ? payload.categories().size() : (activeTab == Tab.ENTRIES ? filteredEntries().size() : filteredRecipes().size());
            // Scrolls whichever list belongs to the active tab and clamps so the last window stays
            // full, as in the draw code.
            scroll = Math.max(0, Math.min(Math.max(0, size - LIST_ROWS), scroll - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (itemPickerOpen) {
            // Escape closes only the picker and leaves the editor open. All other keys go only to
            // the search box, so screen shortcuts are off meanwhile.
            if (keyCode == InputConstants.KEY_ESCAPE) {
                closeItemPicker();
                return true;
            }
            return itemSearchBox != null && itemSearchBox.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (itemPickerOpen) {
            // Typed characters go to the search box alone while the picker is open.
            return itemSearchBox != null && itemSearchBox.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * With the empty renderBlurredBackground, this leaves RevealUi.dim as the only backdrop the
     * screen paints.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Copies a stored category into the form. The strategy and hidden flag go into fields, and
     * their buttons are relabelled to match.
     */
    private void loadCategory(OpenEditorPayload.CategoryPayload category) {
        categoryIdBox.setValue(category.id());
        categoryDisplayBox.setValue(category.displayName());
        categoryIconBox.setValue(category.icon());
        categoryStrategy = category.strategy();
        categoryHidden = category.hidden();
        categoryInitialBox.setValue(Integer.toString(category.initialUnlocked()));
        categoryExperienceBox.setValue(Integer.toString(category.experienceReward()));
        updateCategoryButtons();
    }

    /**
     * The lines are copied into entryLines, so editing the body does not touch the payload's list.
     * The page and tool line reset to the start, and showLinePage pads the list and fills the
     * boxes.
     */
    private void loadEntry(OpenEditorPayload.EntryPayload entry) {
        entryCategoryBox.setValue(entry.category());
        entryBox.setValue(entry.entry());
        titleBox.setValue(entry.title());
        iconBox.setValue(entry.icon());
        weightBox.setValue(Integer.toString(entry.weight()));
        orderBox.setValue(Integer.toString(entry.order()));
        entryExperienceBox.setValue(Integer.toString(entry.experienceReward()));
        entryLines.clear();
        entryLines.addAll(entry.lines());
        linePage = 0;
        toolLine = 0;
        showLinePage();
    }

    private void loadRecipe(OpenEditorPayload.RecipePayload recipe) {
        recipeTargetBox.setValue(recipe.target());
        // A recipe with a non-blank target entry opens in entry-target mode.
        recipeTargetsEntry = !recipe.targetEntry().isBlank();
        recipeTargetEntryBox.setValue(recipe.targetEntry());
        recipeConsumesInputs = recipe.consumeInputs();
        // Names are normalized through fromName(...).id(), so the labels and comparisons below use
        // canonical ids. Only the first two inputs are shown.
        recipeHintVisibility = RevealConfig.HintVisibility.fromName(recipe.hintVisibility()).id();
        recipeUnlockType = RevealConfig.UnlockType.fromName(recipe.unlockType()).id();
        recipeInputOneBox.setValue(recipe.inputs().isEmpty() ? "" : recipe.inputs().get(0));
        recipeInputTwoBox.setValue(recipe.inputs().size() < 2 ? "" : recipe.inputs().get(1));
        recipeTriggerBox.setValue(recipe.triggerValue());
        updateRecipeOptionWidgets();
    }

    /**
     * Fresh recipe defaults: target the selected category, consume inputs, automatic hint
     * visibility, a materials unlock, and paper as the first input.
     */
    private void newRecipe() {
        selectedRecipeIndex = -1;
        recipeTargetBox.setValue(selectedCategoryId());
        recipeTargetsEntry = false;
        recipeTargetEntryBox.setValue("");
        recipeConsumesInputs = true;
        recipeHintVisibility = RevealConfig.HintVisibility.AUTO.id();
        recipeUnlockType = RevealConfig.UnlockType.MATERIALS.id();
        recipeInputOneBox.setValue("minecraft:paper");
        recipeInputTwoBox.setValue("");
        recipeTriggerBox.setValue("");
        updateRecipeOptionWidgets();
    }

    /**
     * Turning on entry mode with an empty entry box fills it with the first entry of the selected
     * category, if there is one.
     */
    private void toggleRecipeTargetMode() {
        recipeTargetsEntry = !recipeTargetsEntry;
        if (recipeTargetsEntry && recipeTargetEntryBox.getValue().isBlank()) {
            List<OpenEditorPayload.EntryPayload> entries = filteredEntries();
            if (!entries.isEmpty()) {
                recipeTargetEntryBox.setValue(entries.getFirst().entry());
            }
        }
        updateRecipeOptionWidgets();
    }

    private void toggleRecipeConsumption() {
        recipeConsumesInputs = !recipeConsumesInputs;
        updateRecipeOptionWidgets();
    }

    private void cycleRecipeHintVisibility() {
        recipeHintVisibility = RevealConfig.HintVisibility.fromName(recipeHintVisibility).next().id();
        updateRecipeOptionWidgets();
    }

    /**
     * The trigger text is cleared on each type change, because an entity, advancement or biome id
     * from the old type would not fit the new one.
     */
    private void cycleRecipeUnlockType() {
        recipeUnlockType = RevealConfig.UnlockType.fromName(recipeUnlockType).next().id();
        if (recipeTriggerBox != null) {
            recipeTriggerBox.setValue("");
        }
        updateRecipeOptionWidgets();
    }

    /**
     * Syncs the enabled state, labels and visibility with the recipe fields. A materials recipe
     * shows both input rows and the consume toggle; any other type shows the trigger box and its
     * picker button. Each widget is checked for null so the method is harmless before they exist.
     */
    private void updateRecipeOptionWidgets() {
        if (recipeTargetEntryBox != null) {
            recipeTargetEntryBox.active = recipeTargetsEntry;
        }
        if (recipeTargetModeButton != null) {
            recipeTargetModeButton.setMessage(recipeTargetModeLabel());
        }
        if (recipeConsumeButton != null) {
            recipeConsumeButton.setMessage(recipeConsumeLabel());
            recipeConsumeButton.visible = recipeUnlockType.equals(RevealConfig.UnlockType.MATERIALS.id());
        }
        if (recipeHintVisibilityButton != null) {
            recipeHintVisibilityButton.setMessage(recipeHintVisibilityLabel());
        }
        if (recipeUnlockTypeButton != null) {
            recipeUnlockTypeButton.setMessage(recipeUnlockTypeLabel());
        }
        boolean materials = recipeUnlockType.equals(RevealConfig.UnlockType.MATERIALS.id());
        if (recipeInputOneBox != null) {
            recipeInputOneBox.visible = materials;
        }
        if (recipeInputTwoBox != null) {
            recipeInputTwoBox.visible = materials;
        }
        if (recipeTriggerBox != null) {
            recipeTriggerBox.visible = !materials;
        }
        if (recipeInputOnePickButton != null) {
            recipeInputOnePickButton.visible = materials;
        }
        if (recipeInputTwoPickButton != null) {
            recipeInputTwoPickButton.visible = materials;
        }
        if (recipeTriggerPickButton != null) {
            recipeTriggerPickButton.visible = !materials;
            recipeTriggerPickButton.setMessage(triggerPickerButtonLabel());
        }
    }

    private Component recipeTargetModeLabel() {
        return Component.translatable(recipeTargetsEntry ? "button.reveal.editor.target_entry" : "button.reveal.editor.target_category");
    }

    private Component recipeConsumeLabel() {
        return Component.translatable(recipeConsumesInputs ? "button.reveal.editor.consume_inputs" : "button.reveal.editor.keep_inputs");
    }

    /**
     * The key ends with the canonical id, giving one translation per hint-visibility value.
     */
    private Component recipeHintVisibilityLabel() {
        return Component.translatable("button.reveal.editor.hint_visibility." + recipeHintVisibility);
    }

    private Component recipeUnlockTypeLabel() {
        return Component.translatable("button.reveal.editor.unlock_type." + recipeUnlockType);
    }

    private Component triggerPickerButtonLabel() {
        return Component.translatable("button.reveal.editor.pick_trigger." + recipeUnlockType);
    }

    /**
     * Default values for a new category. An experience reward of -1 is the lowest value
     * validateCategory accepts.
     */
    private void newCategory() {
        selectedCategoryIndex = -1;
        categoryIdBox.setValue("new_category");
        categoryDisplayBox.setValue("New Category");
        categoryIconBox.setValue("minecraft:paper");
        categoryStrategy = "pool";
        categoryHidden = false;
        categoryInitialBox.setValue("0");
        categoryExperienceBox.setValue("-1");
        updateCategoryButtons();
    }

    /**
     * Default values for a new entry in the selected category. The title starts empty, so it must
     * be filled in before validateEntry accepts a save. showLinePage pads the cleared body to five
     * blank lines.
     */
    private void newEntry() {
        selectedEntryIndex = -1;
        entryCategoryBox.setValue(selectedCategoryId());
        entryBox.setValue("new_entry");
        titleBox.setValue("");
        iconBox.setValue("minecraft:paper");
        weightBox.setValue("10");
        orderBox.setValue("1000");
        entryExperienceBox.setValue("-1");
        entryLines.clear();
        linePage = 0;
        toolLine = 0;
        showLinePage();
    }

    /**
     * Writes the main-hand item's id into the active tab's icon box. It does nothing without a
     * player or with an empty hand. The button that calls it exists only on the categories and
     * entries tabs.
     */
    private void fillHeldIcon() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        ItemStack stack = minecraft.player.getMainHandItem();
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (activeTab == Tab.CATEGORIES && categoryIconBox != null) {
            categoryIconBox.setValue(key.toString());
        } else if (iconBox != null) {
            iconBox.setValue(key.toString());
        }
    }

    /**
     * Validation has already rejected unparsable numbers, so the parse fallbacks in the payload
     * are not reached on a send.
     */
    private void saveCategory() {
        if (!validateCategory()) {
            return;
        }
        PacketDistributor.sendToServer(new SaveEditorCategoryPayload(
                categoryIdBox.getValue().trim(), categoryDisplayBox.getValue().trim(), categoryIconBox.getValue().trim(),
                categoryStrategy, categoryHidden, parseInt(categoryInitialBox.getValue(), 0), parseInt(categoryExperienceBox.getValue(), -1)));
    }

    private void saveEntry() {
        // The visible page is copied back first, so text typed into the boxes is included.
        // Trailing blank lines are dropped, while blank lines in between are kept.
        syncLinePage();
        List<String> lines = trimmedEntryLines();
        if (!validateEntry(lines)) {
            return;
        }
        PacketDistributor.sendToServer(new SaveEditorEntryPayload(
                entryCategoryBox.getValue().trim(), entryBox.getValue().trim(), titleBox.getValue().trim(), iconBox.getValue().trim(),
                parseInt(weightBox.getValue(), 10), parseInt(orderBox.getValue(), 1000), parseInt(entryExperienceBox.getValue(), -1), lines));
    }

    /**
     * The selected row is mapped to the recipe's index in the payload, which is what the server
     * receives; -1 sends it as a new recipe. In category mode the target entry is sent empty, even
     * if the entry box holds text.
     */
    private void saveRecipe() {
        List<String> inputs = trimmedRecipeInputs();
        // The recipe target always follows the selected category; the target
        // field stays disabled and only displays it.
        recipeTargetBox.setValue(selectedCategoryId());
        if (!validateRecipe(inputs)) {
            return;
        }

        List<OpenEditorPayload.RecipePayload> recipes = filteredRecipes();
        // Position in the filtered list to payload index: the second recipe of this category might
        // have index 7 in the full list.
        int index = selectedRecipeIndex >= 0 && selectedRecipeIndex < recipes.size() ? recipes.get(selectedRecipeIndex).index() : -1;
        String targetEntry = recipeTargetsEntry ? recipeTargetEntryBox.getValue().trim() : "";
        PacketDistributor.sendToServer(new SaveEditorRecipePayload(
                index, selectedCategoryId(), targetEntry, inputs, recipeConsumesInputs,
                recipeHintVisibility, recipeUnlockType,
                recipeTriggerBox == null ? "" : recipeTriggerBox.getValue().trim()));
    }

    /**
     * Deletes by payload index and resets the form to a new recipe. The list itself changes only
     * when a new payload is shown.
     */
    private void deleteRecipe() {
        List<OpenEditorPayload.RecipePayload> recipes = filteredRecipes();
        if (selectedRecipeIndex < 0 || selectedRecipeIndex >= recipes.size()) {
            return;
        }
        PacketDistributor.sendToServer(new DeleteEditorRecipePayload(recipes.get(selectedRecipeIndex).index()));
        selectedRecipeIndex = -1;
        newRecipe();
    }

    /**
     * Blank boxes are skipped. If only the second box is filled, its value becomes the first
     * input.
     */
    private List<String> trimmedRecipeInputs() {
        List<String> inputs = new ArrayList<>();
        if (recipeInputOneBox != null && !recipeInputOneBox.getValue().trim().isBlank()) {
            inputs.add(recipeInputOneBox.getValue().trim());
        }
        if (recipeInputTwoBox != null && !recipeInputTwoBox.getValue().trim().isBlank()) {
            inputs.add(recipeInputTwoBox.getValue().trim());
        }
        return inputs;
    }

    /**
     * Deletes by the id typed in the box, not by the selected row, so an edited id names a
     * different category.
     */
    private void deleteCategory() {
        String id = categoryIdBox.getValue().trim();
        if (id.isBlank()) {
            return;
        }
        PacketDistributor.sendToServer(new DeleteEditorCategoryPayload(id));
        selectedCategoryIndex = -1;
        newCategory();
    }

    /**
     * Deletes the selected list entry by its stored category and id, whatever the boxes now hold.
     */
    private void deleteEntry() {
        if (selectedEntryIndex < 0) {
            return;
        }
        List<OpenEditorPayload.EntryPayload> entries = filteredEntries();
        if (selectedEntryIndex >= entries.size()) {
            return;
        }
        OpenEditorPayload.EntryPayload entry = entries.get(selectedEntryIndex);
        PacketDistributor.sendToServer(new DeleteEditorEntryPayload(entry.category(), entry.entry()));
        selectedEntryIndex = -1;
        newEntry();
    }

    /**
     * Syncs first so edits on the current page survive the page change. The target is clamped to
     * pages 0 to 7, and a move past either end does nothing.
     */
    private void changeLinePage(int delta) {
        syncLinePage();
        int nextPage = Math.max(0, Math.min(MAX_LINE_PAGES - 1, linePage + delta));
        if (nextPage == linePage) {
            return;
        }
        linePage = nextPage;
        showLinePage();
    }

    private void showLinePage() {
        ensureLineCapacity((linePage + 1) * LINE_COUNT);
        int start = linePage * LINE_COUNT;
        for (int i = 0; i < lineBoxes.size(); i++) {
            lineBoxes.get(i).setValue(entryLines.get(start + i));
        }
        updateLinePageButtons();
    }

    /**
     * On the categories and recipes tabs there are no line boxes, so there is nothing to copy
     * back.
     */
    private void syncLinePage() {
        if (lineBoxes.isEmpty()) {
            return;
        }
        ensureLineCapacity((linePage + 1) * LINE_COUNT);
        int start = linePage * LINE_COUNT;
        for (int i = 0; i < lineBoxes.size(); i++) {
            entryLines.set(start + i, lineBoxes.get(i).getValue());
        }
        updateLinePageButtons();
    }

    private void ensureLineCapacity(int size) {
        while (entryLines.size() < size) {
            entryLines.add("");
        }
    }

    /**
     * Drops trailing blank lines only, so ["a", "", "b", "", ""] becomes ["a", "", "b"]. The
     * result is a separate list, not a view of entryLines.
     */
    private List<String> trimmedEntryLines() {
        int end = entryLines.size();
        while (end > 0 && entryLines.get(end - 1).isBlank()) {
            end--;
        }
        return new ArrayList<>(entryLines.subList(0, end));
    }

    /**
     * Rounds the content up to whole pages, with at least one: seven lines give (7 + 4) / 5 = 2.
     * The page being viewed is also counted, so the label never reads page 3 of 2.
     */
    private int totalLinePages() {
        int contentPages = Math.max(1, (trimmedEntryLines().size() + LINE_COUNT - 1) / LINE_COUNT);
        return Math.max(contentPages, linePage + 1);
    }

    private void updateLinePageButtons() {
        if (previousLinePageButton != null) {
            previousLinePageButton.active = linePage > 0;
        }
        if (nextLinePageButton != null) {
            // The next page stays reachable up to page 8 even when the later pages are empty.
            nextLinePageButton.active = linePage < MAX_LINE_PAGES - 1;
        }
    }

    private void addLineAfterFocused() {
        syncLinePage();
        int index = Math.min(globalFocusedLineIndex() + 1, trimmedEntryLines().size());
        if (trimmedEntryLines().size() >= 40) {
            showEditorMessage("message.reveal.editor_validation.too_many_lines", 40);
            return;
        }
        ensureLineCapacity(index);
        entryLines.add(index, "");
        trimLineCapacity();
        showLinePage();
    }

    /**
     * Removes the focused line and appends a blank, so the lines below move up while the list
     * length, and every box's backing line, stays the same.
     */
    private void deleteFocusedLine() {
        syncLinePage();
        int index = globalFocusedLineIndex();
        ensureLineCapacity(index + 1);
        if (index < entryLines.size()) {
            entryLines.remove(index);
            entryLines.add("");
        }
        showLinePage();
    }

    private void moveFocusedLine(int delta) {
        syncLinePage();
        int index = globalFocusedLineIndex();
        int target = index + delta;
        ensureLineCapacity(Math.max(index, target) + 1);
        if (target < 0 || target >= MAX_LINE_PAGES * LINE_COUNT) {
            return;
        }
        String line = entryLines.get(index);
        entryLines.set(index, entryLines.get(target));
        entryLines.set(target, line);
        toolLine = target;
        linePage = Math.max(0, Math.min(MAX_LINE_PAGES - 1, target / LINE_COUNT));
        showLinePage();
        int local = target % LINE_COUNT;
        if (local >= 0 && local < lineBoxes.size()) {
            setFocused(lineBoxes.get(local));
            lineBoxes.get(local).setFocused(true);
        }
    }

    /**
     * A focused box wins and becomes the new toolLine. Otherwise toolLine is used if it is on the
     * visible page, or else the page's first line. With toolLine 3 while page 1 is shown, the
     * result is 5.
     */
    private int globalFocusedLineIndex() {
        for (int i = 0; i < lineBoxes.size(); i++) {
            if (lineBoxes.get(i).isFocused()) {
                toolLine = linePage * LINE_COUNT + i;
                return toolLine;
            }
        }
        return toolLine / LINE_COUNT == linePage ? toolLine : linePage * LINE_COUNT;
    }

    private void trimLineCapacity() {
        // 40 is MAX_LINE_PAGES times LINE_COUNT, the most lines the pages can show.
        while (entryLines.size() > 40) {
            entryLines.remove(entryLines.size() - 1);
        }
    }

    /**
     * Keeps the payload's order. Positions in this list are what selectedEntryIndex stores.
     */
    private List<OpenEditorPayload.EntryPayload> filteredEntries() {
        String category = selectedCategoryId();
        List<OpenEditorPayload.EntryPayload> entries = new ArrayList<>();
        for (OpenEditorPayload.EntryPayload entry : payload.entries()) {
            if (entry.category().equals(category)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Matches on the recipe's target category, so recipes that target a single entry are listed
     * under that entry's category too.
     */
    private List<OpenEditorPayload.RecipePayload> filteredRecipes() {
        String category = selectedCategoryId();
        List<OpenEditorPayload.RecipePayload> recipes = new ArrayList<>();
        for (OpenEditorPayload.RecipePayload recipe : payload.recipes()) {
            if (recipe.target().equals(category)) {
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    /**
     * Builds a one-line summary. A trigger recipe shows a translated condition with its value,
     * followed by an arrow and the target. A materials recipe joins its input names with " + ",
     * adds a short marker when inputs are kept, then adds the arrow and the target. A trigger
     * value that does not parse as an id is shown as typed.
     */
    private String recipeDisplayName(OpenEditorPayload.RecipePayload recipe) {
        RevealConfig.UnlockType type = RevealConfig.UnlockType.fromName(recipe.unlockType());
        String target = recipeTargetDisplayName(recipe);
        if (type != RevealConfig.UnlockType.MATERIALS) {
            ResourceLocation id = ResourceLocation.tryParse(recipe.triggerValue());
            String value = id == null ? recipe.triggerValue() : triggerDisplayName(type, id);
            String condition = Component.translatable("screen.reveal.editor.trigger_summary." + type.id(), value).getString();
            return condition + " → " + target;
        }

        List<String> inputs = recipe.inputs().stream().map(this::recipeInputDisplayName).toList();
        String retained = recipe.consumeInputs() ? "" : Component.translatable("screen.reveal.editor.inputs_preserved_short").getString();
        return String.join(" + ", inputs) + retained + " → " + target;
    }

    /**
     * An entry target shows that entry's title, or its id if it is not in the payload. A category
     * target shows its display name, or its id.
     */
    private String recipeTargetDisplayName(OpenEditorPayload.RecipePayload recipe) {
        if (!recipe.targetEntry().isBlank()) {
            String id = recipe.target() + "/" + recipe.targetEntry();
            return payload.entries().stream()
                    .filter(entry -> (entry.category() + "/" + entry.entry()).equals(id))
                    .map(OpenEditorPayload.EntryPayload::title)
                    .findFirst()
                    .orElse(recipe.targetEntry());
        }

        return payload.categories().stream()
                .filter(category -> category.id().equals(recipe.target()))
                .map(OpenEditorPayload.CategoryPayload::displayName)
                .findFirst()
                .orElse(recipe.target());
    }

    private String selectedCategoryDisplayName() {
        String id = selectedCategoryId();
        return payload.categories().stream()
                .filter(category -> category.id().equals(id))
                .map(OpenEditorPayload.CategoryPayload::displayName)
                .findFirst()
                .orElse(id);
    }

    private String triggerDisplayName(RevealConfig.UnlockType type, ResourceLocation id) {
        return switch (type) {
            case KILL_ENTITY -> BuiltInRegistries.ENTITY_TYPE.get(id).getDescription().getString();
            case ADVANCEMENT -> advancementTitle(id);
            case ENTER_BIOME -> translatedResourceName("biome", id);
            case MATERIALS -> localizedItemName(id);
        };
    }

    /**
     * A tag uses its "tag.reveal" translation if one exists. Otherwise "#example:group/raw_iron"
     * falls back to "#raw iron", and a tag path with no slash keeps the whole tag id. An item id
     * that fails to parse is shown as typed.
     */
    private String recipeInputDisplayName(String input) {
        if (input.startsWith("#")) {
            String tagId = input.substring(1);
            // Prefer a translated tag name when the current language has one;
            // otherwise fall back to the shortened tag path.
            String translationKey = "tag.reveal." + tagId.replace(':', '.').replace('/', '.');
            String translated = Component.translatable(translationKey).getString();
            if (!translated.equals(translationKey)) {
                return translated;
            }
            return "#" + tagId.substring(tagId.lastIndexOf('/') + 1).replace('_', ' ');
        }
        try {
            return localizedItemName(ResourceLocation.parse(input));
        } catch (RuntimeException ex) {
            return input;
        }
    }

    private String localizedItemName(ResourceLocation id) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
        return stack.getHoverName().getString();
    }

    /**
     * Removes one character at a time until the text fits with "..." added. The test uses unscaled
     * font width, so the text is shortened once it measures more than maxWidth.
     */
    private String shorten(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int width = Math.max(0, maxWidth - font.width(ellipsis));
        String trimmed = text;
        while (!trimmed.isEmpty() && font.width(trimmed) > width) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + ellipsis;
    }

    /**
     * Falls back to the first category, and with no categories to "new_category", the same id
     * newCategory puts in the box.
     */
    private String selectedCategoryId() {
        if (selectedCategoryIndex >= 0 && selectedCategoryIndex < payload.categories().size()) {
            return payload.categories().get(selectedCategoryIndex).id();
        }
        if (!payload.categories().isEmpty()) {
            return payload.categories().getFirst().id();
        }
        return "new_category";
    }

    /**
     * Reads the boxes rather than the indices, so a record that was renamed or newly saved is
     * found in the next payload. On the recipes tab the target box holds the selected category's
     * id, and the recipe is kept by payload index.
     */
    private EditorSelection captureSelection() {
        String categoryId = selectedCategoryId();
        String entryCategory = "";
        String entryId = "";
        int recipeIndex = -1;
        if (activeTab == Tab.CATEGORIES && categoryIdBox != null) {
            categoryId = categoryIdBox.getValue().trim();
        } else if (activeTab == Tab.ENTRIES && entryCategoryBox != null && entryBox != null) {
            categoryId = entryCategoryBox.getValue().trim();
            entryCategory = categoryId;
            entryId = entryBox.getValue().trim();
        } else if (activeTab == Tab.RECIPES && recipeTargetBox != null) {
            categoryId = recipeTargetBox.getValue().trim();
            List<OpenEditorPayload.RecipePayload> recipes = filteredRecipes();
            if (selectedRecipeIndex >= 0 && selectedRecipeIndex < recipes.size()) {
                recipeIndex = recipes.get(selectedRecipeIndex).index();
            }
        }
        return new EditorSelection(activeTab, categoryId, entryCategory, entryId, recipeIndex);
    }

    /**
     * The category index is set first, because filteredEntries and filteredRecipes depend on it.
     * An id that is not found leaves -1, and init then falls back to the first category. An entry
     * or recipe that is not found leaves its index at -1, so init loads the first one.
     */
    private void restoreSelection(EditorSelection selection) {
        activeTab = selection.tab();
        selectedCategoryIndex = categoryIndex(selection.categoryId());
        if (activeTab == Tab.ENTRIES) {
            if (selectedCategoryIndex < 0) {
                selectedCategoryIndex = categoryIndex(selection.entryCategory());
            }
            List<OpenEditorPayload.EntryPayload> entries = filteredEntries();
            for (int i = 0; i < entries.size(); i++) {
                OpenEditorPayload.EntryPayload entry = entries.get(i);
                if (entry.category().equals(selection.entryCategory()) && entry.entry().equals(selection.entryId())) {
                    selectedEntryIndex = i;
                    return;
                }
            }
            return;
        }
        if (activeTab == Tab.RECIPES) {
            List<OpenEditorPayload.RecipePayload> recipes = filteredRecipes();
            for (int i = 0; i < recipes.size(); i++) {
                if (recipes.get(i).index() == selection.recipeIndex()) {
                    selectedRecipeIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * Linear search by id; -1 when the id is absent.
     */
    private int categoryIndex(String categoryId) {
        for (int i = 0; i < payload.categories().size(); i++) {
            if (payload.categories().get(i).id().equals(categoryId)) {
                return i;
            }
        }
        return -1;
    }

    private void cycleStrategy() {
        // Cycles pool, ordered, random and back to pool. Any other stored value moves to pool.
        categoryStrategy = switch (categoryStrategy) {
            case "pool" -> "ordered";
            case "ordered" -> "random";
            default -> "pool";
        };
        updateCategoryButtons();
    }

    private void toggleHidden() {
        categoryHidden = !categoryHidden;
        updateCategoryButtons();
    }

    private void updateCategoryButtons() {
        if (strategyButton != null) {
            strategyButton.setMessage(strategyLabel());
        }
        if (hiddenButton != null) {
            hiddenButton.setMessage(hiddenLabel());
        }
    }

    private Component strategyLabel() {
        return Component.translatable("strategy.reveal." + categoryStrategy);
    }

    private Component hiddenLabel() {
        return Component.translatable(categoryHidden ? "button.reveal.editor.hidden_yes" : "button.reveal.editor.hidden_no");
    }

    /**
     * Checks run in order and stop at the first failure, with one chat message each. An initial
     * count that is unparsable or negative is refused, because the fallback is -1. Experience may
     * be -1 or more; unparsable text falls back to Integer.MIN_VALUE and is refused.
     */
    private boolean validateCategory() {
        String categoryId = categoryIdBox.getValue().trim();
        if (!isConfigId(categoryId)) {
            showEditorMessage("message.reveal.editor_validation.bad_category_id");
            return false;
        }
        if (categoryDisplayBox.getValue().trim().isBlank()) {
            showEditorMessage("message.reveal.editor_validation.empty_category_name");
            return false;
        }
        if (!isKnownItem(categoryIconBox.getValue().trim())) {
            showEditorMessage("message.reveal.editor_validation.bad_item", categoryIconBox.getValue().trim());
            return false;
        }
        if (parseInt(categoryInitialBox.getValue(), -1) < 0) {
            showEditorMessage("message.reveal.editor_validation.bad_initial");
            return false;
        }
        if (parseInt(categoryExperienceBox.getValue(), Integer.MIN_VALUE) < -1) {
            showEditorMessage("message.reveal.editor_validation.bad_experience_reward");
            return false;
        }
        return true;
    }

    /**
     * The category must be well-formed and exist. An id used by another entry in that category is
     * refused, but re-saving the selected entry under its own id is allowed. Weight and order need
     * only parse, and a body with no lines before the trailing blanks is refused.
     */
    private boolean validateEntry(List<String> lines) {
        String category = entryCategoryBox.getValue().trim();
        String entry = entryBox.getValue().trim();
        if (!isConfigId(category)) {
            showEditorMessage("message.reveal.editor_validation.bad_category_id");
            return false;
        }
        if (!hasCategory(category)) {
            showEditorMessage("message.reveal.editor_validation.missing_category", category);
            return false;
        }
        if (!isConfigId(entry)) {
            showEditorMessage("message.reveal.editor_validation.bad_entry_id");
            return false;
        }
        // Renaming the selected entry to an id another entry already uses is refused, while
        // keeping its own id passes.
        if (entryExists(category, entry) && !isSelectedEntry(category, entry)) {
            showEditorMessage("message.reveal.editor_validation.duplicate_entry", category + "/" + entry);
            return false;
        }
        if (titleBox.getValue().trim().isBlank()) {
            showEditorMessage("message.reveal.editor_validation.empty_title");
            return false;
        }
        if (!isKnownItem(iconBox.getValue().trim())) {
            showEditorMessage("message.reveal.editor_validation.bad_item", iconBox.getValue().trim());
            return false;
        }
        if (parseInt(weightBox.getValue(), Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            showEditorMessage("message.reveal.editor_validation.bad_weight");
            return false;
        }
        if (parseInt(orderBox.getValue(), Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            showEditorMessage("message.reveal.editor_validation.bad_order");
            return false;
        }
        if (parseInt(entryExperienceBox.getValue(), Integer.MIN_VALUE) < -1) {
            showEditorMessage("message.reveal.editor_validation.bad_experience_reward");
            return false;
        }
        if (lines.isEmpty()) {
            showEditorMessage("message.reveal.editor_validation.empty_lines");
            return false;
        }
        return true;
    }

    /**
     * The target must be an existing category, and in entry mode the entry must exist in it.
     * Trigger types need only a parsable non-empty id, with no registry lookup, and return before
     * the inputs are checked. Materials recipes need at least one input, each a tag or a
     * registered item.
     */
    private boolean validateRecipe(List<String> inputs) {
        String target = recipeTargetBox.getValue().trim();
        if (!isConfigId(target)) {
            showEditorMessage("message.reveal.editor_validation.bad_category_id");
            return false;
        }
        if (!hasCategory(target)) {
            showEditorMessage("message.reveal.editor_validation.missing_category", target);
            return false;
        }
        if (recipeTargetsEntry) {
            String entry = recipeTargetEntryBox.getValue().trim();
            if (!isConfigId(entry)) {
                showEditorMessage("message.reveal.editor_validation.bad_entry_id");
                return false;
            }
            if (!entryExists(target, entry)) {
                showEditorMessage("message.reveal.editor_validation.missing_entry", target, entry);
                return false;
            }
        }
        if (!recipeUnlockType.equals(RevealConfig.UnlockType.MATERIALS.id())) {
            String trigger = recipeTriggerBox == null ? "" : recipeTriggerBox.getValue().trim();
            try {
                // An empty value would parse as "minecraft:", so it is refused here.
                if (trigger.isEmpty()) {
                    throw new IllegalArgumentException("Empty trigger value");
                }
                ResourceLocation.parse(trigger);
                return true;
            } catch (RuntimeException ex) {
                showEditorMessage("message.reveal.editor_validation.bad_trigger_value", trigger);
                return false;
            }
        }
        if (inputs.isEmpty()) {
            showEditorMessage("message.reveal.editor_validation.empty_recipe_input");
            return false;
        }
        for (String input : inputs) {
            if (!isValidRecipeInput(input)) {
                showEditorMessage("message.reveal.editor_validation.bad_recipe_input", input);
                return false;
            }
        }
        return true;
    }

    /**
     * A tag is checked only for id syntax, not for existence. A bare "#" is refused by the length
     * test. A plain input must be a registered item.
     */
    private boolean isValidRecipeInput(String value) {
        try {
            if (value.startsWith("#")) {
                ResourceLocation.parse(value.substring(1));
                return value.length() > 1;
            }
            return isKnownItem(value);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * Allows only lowercase letters, digits, underscore, dot and hyphen, so namespaced ids with a
     * colon or slash are refused.
     */
    private boolean isConfigId(String value) {
        return !value.isBlank() && value.matches("[a-z0-9_.-]+");
    }

    /**
     * Text that does not parse as an id counts as unknown, the same as an id missing from the item
     * registry.
     */
    private boolean isKnownItem(String value) {
        try {
            ResourceLocation id = ResourceLocation.parse(value);
            return BuiltInRegistries.ITEM.keySet().contains(id);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private boolean hasCategory(String id) {
        for (OpenEditorPayload.CategoryPayload category : payload.categories()) {
            if (category.id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private boolean entryExists(String categoryId, String entryId) {
        for (OpenEditorPayload.EntryPayload entry : payload.entries()) {
            if (entry.category().equals(categoryId) && entry.entry().equals(entryId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the given ids match the entry selected in the current category's list.
     */
    private boolean isSelectedEntry(String categoryId, String entryId) {
        List<OpenEditorPayload.EntryPayload> entries = filteredEntries();
        if (selectedEntryIndex < 0 || selectedEntryIndex >= entries.size()) {
            return false;
        }
        OpenEditorPayload.EntryPayload selected = entries.get(selectedEntryIndex);
        return selected.category().equals(categoryId) && selected.entry().equals(entryId);
    }

    private void showEditorMessage(String key, Object... args) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            // Sent as a chat message rather than the action bar. With no player, nothing is shown.
            minecraft.player.displayClientMessage(Component.translatable(key, args), false);
        }
    }

    /**
     * Trims before parsing. Any runtime failure returns the caller's fallback, which the
     * validators use as a sentinel.
     */
    private int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    /**
     * Decides which widgets init builds and which list, labels and click handling apply.
     */
    private enum Tab {
        CATEGORIES,
        ENTRIES,
        RECIPES
    }

    /**
     * The id selects the picker title and hint translation keys.
     */
    private enum PickerKind {
        ITEM("item"),
        ENTITY("entity"),
        BIOME("biome"),
        ADVANCEMENT("advancement");

        private final String id;

        PickerKind(String id) {
            this.id = id;
        }
    }

    /**
     * What refreshed carries to the new screen. recipeIndex is the recipe's payload index, and -1
     * means no recipe.
     */
    private record EditorSelection(
            Tab tab,
            String categoryId,
            String entryCategory,
            String entryId,
            int recipeIndex
    ) {
    }
}
