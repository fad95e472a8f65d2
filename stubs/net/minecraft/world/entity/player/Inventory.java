// Stand-in for Minecraft's Inventory (fateprototype's plain host): a player's 36 main slots, the first 9 its hotbar.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Only the 36 main slots exist here; Minecraft's also has armor and offhand.
 */
public class Inventory extends SimpleContainer {
    private static final int HOTBAR_SIZE = 9;

    public final Player player;
    public int selected;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < HOTBAR_SIZE ? getItem(selected) : ItemStack.EMPTY;
    }

    // Merges into matching stacks, then fills the first empty slot (hotbar first); the stack shrinks.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int limit = Math.min(getMaxStackSize(), stack.getMaxStackSize());
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack there = getItem(i);
            // Merges in slot order; Minecraft tries the selected slot, then the offhand, first.
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int count = Math.min(stack.getCount(), limit - there.getCount());
                if (count > 0) {
                    there.grow(count);
                    stack.shrink(count);
                }
            }
        }
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack.split(limit));
            }
        }
        return stack.isEmpty();
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
