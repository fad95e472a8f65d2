// Stand-in for Minecraft's Inventory (fateprototype's plain host): a player's 36 main slots, armor and offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int MAIN_SIZE = 36;
    private static final int HOTBAR_SIZE = 9;

    public final Player player;
    public final NonNullList<ItemStack> items = NonNullList.withSize(MAIN_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < HOTBAR_SIZE ? items.get(selected) : ItemStack.EMPTY;
    }

    // Merges into matching stacks, then fills the first empty main slot (hotbar first); the stack shrinks.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int limit = Math.min(getMaxStackSize(), stack.getMaxStackSize());
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            ItemStack there = items.get(i);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int count = Math.min(stack.getCount(), limit - there.getCount());
                if (count > 0) {
                    there.grow(count);
                    stack.shrink(count);
                }
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(limit));
            }
        }
        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() {
        return MAIN_SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : List.of(items, armor, offhand)) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < MAIN_SIZE ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.split(amount);
        if (stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (!stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < MAIN_SIZE) {
            items.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        }
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : List.of(items, armor, offhand)) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.EMPTY);
            }
        }
    }
}
