/*
 * Container menu with no item slots that mirrors a master's and servant's status to the client as
 * twelve integer data slots. On the server, each value is computed live from MasterData and the
 * bound servant whenever the menu reads it. The client starts with a blank SimpleContainerData
 * that menu sync fills in, and its accessors decode those integers. Fractional stats travel
 * multiplied by ten and rounded, so they keep one decimal place.
 */
package com.example.fateprototype.menu;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.registry.ModMenuTypes;
import com.example.fateprototype.servant.ServantClass;
import com.example.fateprototype.servant.ServantOrder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public class MasterBookMenu extends AbstractContainerMenu {
	/**
	 * Must match the number of index constants below, since the server data reports it as its
	 * count.
	 */
	private static final int DATA_SIZE = 12;
	/**
	 * Negative sentinel in the class slot; enum ordinals are never negative, so hasServant can
	 * test for it.
	 */
	private static final int NO_SERVANT = -1;

	/**
	 * Slot indices shared by the server switch and the client accessors; both sides must agree on
	 * them.
	 */
	private static final int CLASS = 0;
	private static final int HEALTH = 1;
	private static final int MAX_HEALTH = 2;
	private static final int PRANA = 3;
	private static final int MAX_PRANA = 4;
	private static final int COMMAND_SPELLS = 5;
	private static final int ORDER = 6;
	private static final int ABILITY_COOLDOWN = 7;
	private static final int NOBLE_PHANTASM_COOLDOWN = 8;
	private static final int POSTURE = 9;
	private static final int MAX_POSTURE = 10;
	private static final int DOWNED_TICKS = 11;

	private final Player player;
	private final ContainerData data;

	/**
	 * The buffer is not read; every value arrives through the data slots.
	 */
	public static MasterBookMenu client(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
		return new MasterBookMenu(containerId, playerInventory, new SimpleContainerData(DATA_SIZE));
	}

	public static MasterBookMenu server(int containerId, Inventory playerInventory) {
		return new MasterBookMenu(containerId, playerInventory, serverData(playerInventory.player));
	}

	private MasterBookMenu(int containerId, Inventory playerInventory, ContainerData data) {
		super(ModMenuTypes.MASTER_BOOK.get(), containerId);
		this.player = playerInventory.player;
		this.data = data;
		// Registering the data lets container sync copy the server's computed values into the
		// client's copy.
		addDataSlots(data);
	}

	public boolean hasServant() {
		return data.get(CLASS) >= 0;
	}

	public ServantClass servantClass() {
		return ServantClass.byId(data.get(CLASS));
	}

	public float health() {
		// Decodes a value scaled by ten; a received 205 gives 20.5.
		return data.get(HEALTH) / 10.0F;
	}

	public float maxHealth() {
		return data.get(MAX_HEALTH) / 10.0F;
	}

	public float prana() {
		return data.get(PRANA) / 10.0F;
	}

	public float maxPrana() {
		return data.get(MAX_PRANA) / 10.0F;
	}

	public int commandSpells() {
		return data.get(COMMAND_SPELLS);
	}

	public ServantOrder order() {
		return ServantOrder.byId(data.get(ORDER));
	}

	public int abilityCooldownTicks() {
		return data.get(ABILITY_COOLDOWN);
	}

	public int noblePhantasmCooldownTicks() {
		return data.get(NOBLE_PHANTASM_COOLDOWN);
	}

	public float posture() {
		return data.get(POSTURE) / 10.0F;
	}

	public float maxPosture() {
		return data.get(MAX_POSTURE) / 10.0F;
	}

	public int downedTicks() {
		return data.get(DOWNED_TICKS);
	}

	@Override
	public boolean stillValid(Player player) {
		return player.isAlive();
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// The menu has no slots, so shift-clicking moves nothing.
		return ItemStack.EMPTY;
	}

	private static ContainerData serverData(Player player) {
		return new ContainerData() {
			@Override
			public int get(int index) {
				// The servant lookup is repeated on every get call, once for each index read.
				ServantEntity servant = boundServant(player);
				return switch (index) {
					case CLASS -> servant == null ? NO_SERVANT : servant.getServantClass().ordinal();
					case HEALTH -> servant == null ? 0 : scaled(servant.getHealth());
					case MAX_HEALTH -> servant == null ? 0 : scaled(servant.getMaxHealth());
					// Prana and command spells come from the player, so they are sent even with no
					// servant.
					case PRANA -> scaled(MasterData.getPrana(player));
					case MAX_PRANA -> scaled(MasterData.getMaxPrana(player));
					case COMMAND_SPELLS -> MasterData.getRemainingCommandSpells(player);
					// Without a servant, the order slot reports FOLLOW and the other servant
					// fields report 0.
					case ORDER -> servant == null ? ServantOrder.FOLLOW.ordinal() : servant.getOrder().ordinal();
					case ABILITY_COOLDOWN -> servant == null ? 0 : servant.getAbilityCooldownTicks();
					case NOBLE_PHANTASM_COOLDOWN -> servant == null ? 0 : servant.getNoblePhantasmCooldownTicks();
					case POSTURE -> servant == null ? 0 : scaled(servant.getPosture());
					case MAX_POSTURE -> servant == null ? 0 : scaled(servant.getMaxPosture());
					case DOWNED_TICKS -> servant == null ? 0 : servant.getDownedTicks();
					default -> 0;
				};
			}

			@Override
			public void set(int index, int value) {
			}

			@Override
			public int getCount() {
				return DATA_SIZE;
			}
		};
	}

	private static ServantEntity boundServant(Player player) {
		// On the client no lookup is made and null is returned.
		if (player.level() instanceof ServerLevel level) {
			return MasterData.findBoundServant(level, player).orElse(null);
		}

		return null;
	}

	private static int scaled(float value) {
		// Rounds to the nearest tenth as an int; 19.96 becomes 199.6, which rounds to 200.
		return Math.round(value * 10.0F);
	}
}
