/*
 * Registers the mod's single creative tab and fills it with its items. The tab sits after the
 * vanilla combat tab, takes its icon from the heroic relic item, and lists items in the exact
 * order the output calls are made. Item holders are only resolved inside lambdas, so the items
 * must be registered before the tab is built or displayed.
 */
package com.example.fateprototype.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fateprototype");

    /**
     * The icon and item list are lambdas, so ModItems holders are read when the tab is shown, not
     * when this field initialises.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FATE_TAB = CREATIVE_MODE_TABS.register("fate_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.fateprototype"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.HEROIC_RELIC.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The order of accept calls sets the order of entries in the tab.
                        output.accept(ModItems.HEROIC_RELIC.get());
                        output.accept(ModItems.COMMAND_SPELL.get());
                        output.accept(ModItems.MASTER_BOOK.get());
                        output.accept(ModItems.EXCALIBUR.get());
                        output.accept(ModItems.KANSHOU_BAKUYA.get());
                        output.accept(ModItems.ARCHER_BOW.get());
                        output.accept(ModItems.GAE_BOLG.get());
                        output.accept(ModItems.GORDIUS_BLADE.get());
                        output.accept(ModItems.RULE_BREAKER.get());
                        output.accept(ModItems.MONOHOSHI_ZAO.get());
                        output.accept(ModItems.NINE_LIVES_AXE_SWORD.get());
                        // Class armor is appended last, in whatever order the CLASS_ARMOR
                        // collection iterates.
                        ModItems.CLASS_ARMOR.forEach(item -> output.accept(item.get()));
                    })
                    .build());

    private ModCreativeTabs() {}
}
