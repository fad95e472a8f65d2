// Stand-in for Minecraft's AbstractContainerMenu (fateprototype's plain host): slots, data and click handling of an open menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    public int dataCount() {
        int count = 0;
        for (ContainerData data : dataSlots) {
            count += data.getCount();
        }
        return count;
    }

    public int getDataValue(int index) {
        for (ContainerData data : dataSlots) {
            if (index < data.getCount()) {
                return data.get(index);
            }
            index -= data.getCount();
        }
        throw new IndexOutOfBoundsException("menu data " + index);
    }

    public void setData(int index, int value) {
        for (ContainerData data : dataSlots) {
            if (index < data.getCount()) {
                data.set(index, value);
                return;
            }
            index -= data.getCount();
        }
        throw new IndexOutOfBoundsException("menu data " + index);
    }

    // PICKUP (button 0 left, 1 right) and QUICK_MOVE (shift-click); the other click types do nothing here.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // A click outside the slots is simply ignored in this stub, whereas Minecraft drops the
        // carried stack when the player clicks outside the menu.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP) {
            pickup(slot, button == 0, player);
            setCarried(carried);
            slot.setChanged();
        }
    }

    private void pickup(Slot slot, boolean whole, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                slot.safeInsert(carried, whole ? carried.getCount() : 1);
            }
            return;
        }
        if (!slot.mayPickup(player)) {
            return;
        }
        if (carried.isEmpty()) {
            setCarried(slot.remove(whole ? inSlot.getCount() : (inSlot.getCount() + 1) / 2));
        } else if (slot.mayPlace(carried)) {
            if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                slot.safeInsert(carried, whole ? carried.getCount() : 1);
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack held = carried;
                setCarried(inSlot);
                slot.setByPlayer(held);
            }
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int room = carried.getMaxStackSize() - carried.getCount();
            if (room > 0) {
                carried.grow(slot.remove(Math.min(room, inSlot.getCount())).getCount());
            }
        }
    }

    /**
     * This stub always puts a carried stack back into the inventory, while Minecraft does that
     * only for a living, still-connected server player and drops the stack otherwise.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            setCarried(ItemStack.EMPTY);
        }
    }

    // Merges the stack into matching stacks of slots [start, end), then fills empty ones; the stack shrinks.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverse ? end - 1 - i : start + i);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && slot.mayPlace(stack)) {
                    int count = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
                    if (count > 0) {
                        there.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
            Slot slot = slots.get(reverse ? end - 1 - i : start + i);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                moved = true;
            }
        }
        return moved;
    }
}
