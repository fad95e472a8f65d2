/*
 * Menu for a servant's inventory. It holds six single-item equipment slots and a 3x4 storage grid,
 * followed by the player's 27 main inventory slots and 9 hotbar slots. The server wraps the
 * servant's own container, while the client uses an empty SimpleContainer of the same size plus
 * the entity id read from the opening buffer. Shift-click sends servant items to the player's
 * inventory, and sends player items to a matching empty armour slot or else into storage.
 */
package com.example.fateprototype.menu;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.registry.ModMenuTypes;
import com.example.fateprototype.servant.ServantInventoryContainer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;

public class ServantInventoryMenu extends AbstractContainerMenu {
	private static final int SERVANT_SLOT_COUNT = ServantInventoryContainer.SIZE;
	/**
	 * Menu indices assume the servant slots come first and number exactly SIZE, followed by 27
	 * main inventory slots and then 9 hotbar slots. HOTBAR_END is exclusive.
	 */
	private static final int PLAYER_INVENTORY_START = SERVANT_SLOT_COUNT;
	private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
	private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;
	// Indexed by servant container slot: 0-1 hands, 2-5 armour.
	private static final EquipmentSlot[] EQUIPMENT = {
		EquipmentSlot.MAINHAND,
		EquipmentSlot.OFFHAND,
		EquipmentSlot.HEAD,
		EquipmentSlot.CHEST,
		EquipmentSlot.LEGS,
		EquipmentSlot.FEET
	};

	private final Container servantInventory;
	private final int servantEntityId;

	public static ServantInventoryMenu client(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
		// Reads the entity id the server wrote when opening the menu; the container stays empty
		// until slot sync fills it.
		return new ServantInventoryMenu(containerId, playerInventory, new SimpleContainer(SERVANT_SLOT_COUNT), buffer.readVarInt());
	}

	public static ServantInventoryMenu server(int containerId, Inventory playerInventory, ServantEntity servant) {
		return new ServantInventoryMenu(containerId, playerInventory, servant.createInventoryContainer(), servant.getId());
	}

	private ServantInventoryMenu(int containerId, Inventory playerInventory, Container servantInventory, int servantEntityId) {
		super(ModMenuTypes.SERVANT_INVENTORY.get(), containerId);
		this.servantInventory = servantInventory;
		this.servantEntityId = servantEntityId;

		// Menu slots 0-5: armour (container 2-5), then main hand and off hand (container 0-1).
		addEquipmentSlot(2, 8, 18);
		addEquipmentSlot(3, 8, 38);
		addEquipmentSlot(4, 8, 58);
		addEquipmentSlot(5, 8, 78);
		addEquipmentSlot(0, 58, 78);
		addEquipmentSlot(1, 78, 78);

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 4; column++) {
				// Storage grid is row-major from EQUIPMENT_SLOTS with four per row, so row 1
				// column 2 is EQUIPMENT_SLOTS + 6.
				addSlot(new Slot(servantInventory, ServantInventoryContainer.EQUIPMENT_SLOTS + column + row * 4, 116 + column * 18, 18 + row * 18));
			}
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Player inventory indices 9 to 35 form the main grid; indices 0 to 8 are the
				// hotbar, added next.
				addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 112 + row * 18));
			}
		}

		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(playerInventory, column, 8 + column * 18, 170));
		}
	}

	public int getServantEntityId() {
		return servantEntityId;
	}

	@Override
	public boolean stillValid(Player player) {
		return servantInventory.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = slots.get(index);
		if (!slot.hasItem()) {
			return result;
		}

		ItemStack stack = slot.getItem();
		result = stack.copy();
		// Servant items go to the player's inventory and hotbar, filled from the end because
		// reverse is true.
		if (index < SERVANT_SLOT_COUNT) {
			if (!moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
				return ItemStack.EMPTY;
			}
		} else {
			int equipmentSlot = findEquipmentSlot(stack);
			// Armour goes to its matching slot only when that slot is empty. Otherwise, and for
			// anything not armour, it falls back to menu indices from EQUIPMENT_SLOTS up to
			// SERVANT_SLOT_COUNT.
			if (equipmentSlot >= 0 && !slots.get(equipmentSlot).hasItem()) {
				if (!moveItemStackTo(stack, equipmentSlot, equipmentSlot + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else if (!moveItemStackTo(stack, ServantInventoryContainer.EQUIPMENT_SLOTS, SERVANT_SLOT_COUNT, false)) {
				return ItemStack.EMPTY;
			}
		}

		// A fully moved stack empties the source slot; a partial move only marks it changed.
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}

		return result;
	}

	private void addEquipmentSlot(int containerSlot, int x, int y) {
		addSlot(new Slot(servantInventory, containerSlot, x, y) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				// Placement rules come from the container and are keyed by the container slot, not
				// the menu slot.
				return servantInventory.canPlaceItem(containerSlot, stack);
			}

			@Override
			public int getMaxStackSize() {
				// Each equipment slot holds a single item.
				return 1;
			}
		});
	}

	private static int findEquipmentSlot(ItemStack stack) {
		var equipable = Equipable.get(stack);
		if (equipable != null) {
			// Starts at 2 to skip main hand and off hand, so only armour matches. A chestplate
			// matches EQUIPMENT[3] and returns menu slot 1.
			for (int i = 2; i < EQUIPMENT.length; i++) {
				if (equipable.getEquipmentSlot() == EQUIPMENT[i]) {
					// Armour container slots 2-5 sit at menu slots 0-3.
					return i - 2;
				}
			}
		}

		// Items that are not equipable, or that equip to a hand, return -1 and go to storage.
		return -1;
	}
}
