/*
 * Presents a servant's six equipment slots and a 12-slot storage container as one 18-slot
 * Container. Indexes 0–5 read and write the entity's equipment directly in the fixed EQUIPMENT
 * order, and indexes 6–17 are shifted down by six into the backing SimpleContainer. Change
 * notifications go only to the storage container, and access is limited to the live owner standing
 * within 8 blocks.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.entity.ServantEntity;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;

public class ServantInventoryContainer implements Container {
    public static final int EQUIPMENT_SLOTS = 6;
    public static final int STORAGE_SLOTS = 12;
    public static final int SIZE = EQUIPMENT_SLOTS + STORAGE_SLOTS;

    /**
     * Array position is the container slot index: 0 main hand, 1 off hand, 2 head, 3 chest, 4
     * legs, 5 feet; canPlaceItem relies on 0 and 1 being the hands.
     */
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    private final ServantEntity servant;
    private final SimpleContainer storage;

    public ServantInventoryContainer(ServantEntity servant, SimpleContainer storage) {
        this.servant = servant;
        this.storage = storage;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        // Checks all 18 slots, so worn equipment counts as content too.
        for (int i = 0; i < SIZE; i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (isEquipmentSlot(slot)) {
            return servant.getItemBySlot(EQUIPMENT[slot]);
        }
        // Slot 9, for example, reads storage index 3.
        return storage.getItem(storageIndex(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (isEquipmentSlot(slot)) {
            ItemStack stack = servant.getItemBySlot(EQUIPMENT[slot]);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // split shrinks the worn stack in place; if it is fully taken, the slot is reset to
            // EMPTY explicitly.
            ItemStack removed = stack.split(amount);
            if (stack.isEmpty()) {
                servant.setItemSlot(EQUIPMENT[slot], ItemStack.EMPTY);
            }
            setChanged();
            return removed;
        }
        return storage.removeItem(storageIndex(slot), amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (isEquipmentSlot(slot)) {
            ItemStack stack = servant.getItemBySlot(EQUIPMENT[slot]);
            servant.setItemSlot(EQUIPMENT[slot], ItemStack.EMPTY);
            return stack;
        }
        return storage.removeItemNoUpdate(storageIndex(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (isEquipmentSlot(slot)) {
            // limit trims the stack to the count the target slot accepts before equipping it.
            servant.setItemSlot(EQUIPMENT[slot], EQUIPMENT[slot].limit(stack));
        } else {
            storage.setItem(storageIndex(slot), stack);
        }
        setChanged();
    }

    @Override
    public void setChanged() {
        // Equipment changes also go through here, so they only mark the storage container dirty.
        storage.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is 8 blocks squared; the owner check keeps other players from using the menu.
        return servant.isAlive() && servant.isOwnedBy(player) && player.distanceToSqr(servant) < 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (!isEquipmentSlot(slot)) {
            return true;
        }
        // Hand slots accept any item.
        if (slot == 0 || slot == 1) {
            return true;
        }

        Equipable equipable = Equipable.get(stack);
        // Armor slots accept only an Equipable item whose own slot matches, so a helmet fits slot
        // 2 but not slot 3.
        return equipable != null && equipable.getEquipmentSlot() == EQUIPMENT[slot];
    }

    @Override
    public void clearContent() {
        for (EquipmentSlot slot : EQUIPMENT) {
            servant.setItemSlot(slot, ItemStack.EMPTY);
        }
        storage.clearContent();
    }

    private static boolean isEquipmentSlot(int slot) {
        return slot >= 0 && slot < EQUIPMENT_SLOTS;
    }

    private static int storageIndex(int slot) {
        return slot - EQUIPMENT_SLOTS;
    }
}
