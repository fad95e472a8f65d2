/*
 * Stores a player's master state (command spell count, bound servant UUID, current and maximum
 * prana) as keys in the player's persistent NBT, read and written through static helpers. Values
 * are created lazily: command spells default to 3 on first read, and max prana to 100, with
 * current prana starting full. Prana is clamped to the range from zero to max on each write and
 * regenerates once per 20 ticks while a servant is present. The bound servant is resolved by UUID
 * across all loaded levels. With no UUID stored, the nearest owned servant within 64 blocks is
 * used instead, and it gets bound.
 */
package com.example.fateprototype.master;

import com.example.fateprototype.entity.ServantEntity;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class MasterData {
	private static final String COMMAND_SPELLS_TAG = "FatePrototypeCommandSpells";
	private static final String SERVANT_UUID_TAG = "FatePrototypeServantUuid";
	private static final String PRANA_TAG = "FatePrototypePrana";
	private static final String MAX_PRANA_TAG = "FatePrototypeMaxPrana";

	private static final float DEFAULT_MAX_PRANA = 100.0F;
	private static final float PASSIVE_PRANA_REGEN = 1.25F;
	private static final float IDLE_SERVANT_PRANA_BONUS = 0.75F;

	private MasterData() {
	}

	/**
	 * The first read writes the default of 3 into the tag, so this getter can also change player
	 * data.
	 */
	public static int getRemainingCommandSpells(Player player) {
		CompoundTag data = player.getPersistentData();
		if (!data.contains(COMMAND_SPELLS_TAG)) {
			data.putInt(COMMAND_SPELLS_TAG, 3);
		}

		return data.getInt(COMMAND_SPELLS_TAG);
	}

	public static void spendCommandSpell(Player player) {
		// Clamped at zero, so spending with none left stores 0 rather than -1.
		player.getPersistentData().putInt(COMMAND_SPELLS_TAG, Math.max(0, getRemainingCommandSpells(player) - 1));
	}

	public static float getPrana(Player player) {
		CompoundTag data = player.getPersistentData();
		ensurePranaInitialized(data);
		return data.getFloat(PRANA_TAG);
	}

	public static float getMaxPrana(Player player) {
		CompoundTag data = player.getPersistentData();
		ensurePranaInitialized(data);
		return data.getFloat(MAX_PRANA_TAG);
	}

	public static void setPrana(Player player, float amount) {
		CompoundTag data = player.getPersistentData();
		ensurePranaInitialized(data);
		// Clamps to the range from zero to max. With max 100, an amount of 120 stores 100 and an
		// amount of -5 stores 0.
		data.putFloat(PRANA_TAG, Math.max(0.0F, Math.min(amount, data.getFloat(MAX_PRANA_TAG))));
	}

	public static void addPrana(Player player, float amount) {
		setPrana(player, getPrana(player) + amount);
	}

	/**
	 * Creative players always succeed and lose no prana. Otherwise nothing is deducted when the
	 * balance is below the cost.
	 */
	public static boolean trySpendPrana(Player player, float amount) {
		if (player.isCreative()) {
			return true;
		}

		float prana = getPrana(player);
		if (prana < amount) {
			return false;
		}

		setPrana(player, prana - amount);
		return true;
	}

	public static void tickPrana(ServerPlayer player, Optional<ServantEntity> servant) {
		// Regeneration runs only on ticks divisible by 20, so it applies once per 20 ticks rather
		// than every tick.
		if (player.tickCount % 20 != 0 || player.isSpectator()) {
			return;
		}

		if (servant.isEmpty()) {
			return;
		}

		ServantEntity servantEntity = servant.get();
		float regen = PASSIVE_PRANA_REGEN;
		// A servant with no target adds the idle bonus, giving 1.25 + 0.75 = 2.0 prana per pulse
		// instead of 1.25.
		if (servantEntity.getTarget() == null) {
			regen += IDLE_SERVANT_PRANA_BONUS;
		}

		addPrana(player, regen);
	}

	public static boolean hasBoundServant(Player player) {
		return player.getPersistentData().hasUUID(SERVANT_UUID_TAG);
	}

	public static Optional<UUID> getBoundServantUuid(Player player) {
		CompoundTag data = player.getPersistentData();
		return data.hasUUID(SERVANT_UUID_TAG) ? Optional.of(data.getUUID(SERVANT_UUID_TAG)) : Optional.empty();
	}

	public static void bindServant(Player player, ServantEntity servant) {
		CompoundTag data = player.getPersistentData();
		data.putUUID(SERVANT_UUID_TAG, servant.getUUID());
		// Binding always resets command spells to 3, even if the player had fewer.
		data.putInt(COMMAND_SPELLS_TAG, 3);
		ensurePranaInitialized(data);
	}

	public static void clearServant(Player player) {
		player.getPersistentData().remove(SERVANT_UUID_TAG);
	}

	/**
	 * Removes the binding only while it still points at this servant, so a call for a servant that
	 * is no longer bound leaves the current binding intact.
	 */
	public static void clearServant(Player player, ServantEntity servant) {
		CompoundTag data = player.getPersistentData();
		if (data.hasUUID(SERVANT_UUID_TAG) && data.getUUID(SERVANT_UUID_TAG).equals(servant.getUUID())) {
			data.remove(SERVANT_UUID_TAG);
		}
	}

	public static Optional<ServantEntity> findBoundServant(ServerLevel level, Player player) {
		CompoundTag data = player.getPersistentData();
		// Once a UUID is stored, no area search runs. If that entity is not loaded, the result is
		// empty.
		if (data.hasUUID(SERVANT_UUID_TAG)) {
			return findLoadedServantByUuid(level.getServer(), data.getUUID(SERVANT_UUID_TAG));
		}

		// With no stored UUID, the nearest living servant owned by the player within 64 blocks is
		// chosen. It is then bound as a side effect, which also resets command spells.
		return level.getEntitiesOfClass(
			ServantEntity.class,
			player.getBoundingBox().inflate(64.0),
			servant -> servant.isAlive() && servant.isOwnedBy(player)
		).stream()
			.min(Comparator.comparingDouble(servant -> servant.distanceToSqr(player)))
			.map(servant -> {
				bindServant(player, servant);
				return servant;
			});
	}

	private static Optional<ServantEntity> findLoadedServantByUuid(MinecraftServer server, UUID servantId) {
		// Checks every loaded level, so a servant in another dimension is still found. Dead
		// entities are skipped.
		for (ServerLevel level : server.getAllLevels()) {
			Entity entity = level.getEntity(servantId);
			if (entity instanceof ServantEntity servant && servant.isAlive()) {
				return Optional.of(servant);
			}
		}

		return Optional.empty();
	}

	private static void ensurePranaInitialized(CompoundTag data) {
		if (!data.contains(MAX_PRANA_TAG)) {
			data.putFloat(MAX_PRANA_TAG, DEFAULT_MAX_PRANA);
		}

		if (!data.contains(PRANA_TAG)) {
			// Max is written first so new prana starts equal to the current max.
			data.putFloat(PRANA_TAG, data.getFloat(MAX_PRANA_TAG));
		}
	}
}
