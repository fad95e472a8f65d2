/*
 * Runs a timed summoning ritual. tryStart checks that the player has no bound servant, no ritual
 * already queued and a free servant class. It then queues a pending entry and uses up one item
 * unless the player is in creative mode. After every server tick each pending entry counts down,
 * sending particle pulses on every fourth count and a sound at the midpoint. At zero,
 * completeSummon checks the bindings again, creates a tamed servant, registers it with the roster,
 * adds it to the world and binds it to the player. The static pending list is shared state:
 * tryStart reads it and the tick handler drains it.
 */
package com.example.fateprototype.servant;

import com.example.fateprototype.entity.ServantEntity;
import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.registry.ModEntityTypes;
import com.example.fateprototype.servant.visual.ServantVisualEffect;
import com.example.fateprototype.servant.visual.ServantVisualEffects;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "fateprototype")
public final class ServantSummonRitual {
	/**
	 * Holds entries for all players and dimensions at once. Only tryStart adds entries, and only
	 * the tick handler removes them, either when they finish or when their player or level is
	 * gone.
	 */
	private static final List<PendingSummon> PENDING_SUMMONS = new ArrayList<>();
	/**
	 * Ritual length in server ticks, which is 2.8 seconds at the standard 20 ticks per second. The
	 * tick handler also uses 28 as the midpoint, and spawnRitualPulse switches styles at 34 and
	 * 18.
	 */
	private static final int RITUAL_TICKS = 56;

	private ServantSummonRitual() {
	}

	/**
	 * Returns true only when a ritual was queued. Each refusal shows a red action-bar message and
	 * leaves the stack unchanged. The checks run in order: already bound, ritual already pending
	 * for this player, no class available.
	 */
	public static boolean tryStart(ServerPlayer player, ServerLevel level, BlockPos position, ItemStack stack) {
		ServantRoster roster = ServantRoster.get(level.getServer());
		if (MasterData.hasBoundServant(player) || roster.hasMasterBinding(player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.fateprototype.already_has_servant").withStyle(ChatFormatting.RED), true);
			return false;
		}

		if (hasPendingSummon(player.getUUID())) {
			player.displayClientMessage(Component.translatable("message.fateprototype.summon_ritual_busy").withStyle(ChatFormatting.RED), true);
			return false;
		}

		// Passes the classes already reserved by queued rituals to the roster's chooser. An empty
		// result means no class can be offered.
		ServantClass summonedClass = roster.chooseAvailableClass(level.random, pendingClasses()).orElse(null);
		if (summonedClass == null) {
			player.displayClientMessage(Component.translatable("message.fateprototype.no_servant_slots").withStyle(ChatFormatting.RED), true);
			return false;
		}

		// immutable() gives the entry a position that later changes to a mutable BlockPos held by
		// the caller cannot move.
		PENDING_SUMMONS.add(new PendingSummon(player.getUUID(), level.dimension(), position.immutable(), summonedClass));
		// Creative-mode players (instabuild) keep the item. Everyone else loses exactly one.
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
		}

		Vec3 center = Vec3.atCenterOf(position);
		player.displayClientMessage(Component.translatable("message.fateprototype.summon_ritual_started").withStyle(ChatFormatting.GOLD), true);
		// The opening pulse receives the full 56, which is not below 34 or 18, so it uses the
		// faint early style with no enchanted-hit sparks.
		spawnRitualPulse(level, summonedClass, center, RITUAL_TICKS);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8F, 1.4F);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.9F, 0.85F);
		return true;
	}

	/**
	 * Runs after each server tick and returns at once when nothing is queued.
	 */
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (PENDING_SUMMONS.isEmpty()) {
			return;
		}

		MinecraftServer server = event.getServer();
		Iterator<PendingSummon> iterator = PENDING_SUMMONS.iterator();
		while (iterator.hasNext()) {
			PendingSummon pending = iterator.next();
			ServerLevel level = server.getLevel(pending.levelKey);
			ServerPlayer player = server.getPlayerList().getPlayer(pending.playerId);
			// Drops the entry without a message if the player has logged out or the level is not
			// loaded. The item taken at start is not given back.
			if (level == null || player == null) {
				iterator.remove();
				continue;
			}

			// The count drops before any check, so the first tick sees 55 and the last tick sees
			// 0.
			pending.ticksLeft--;
			Vec3 center = Vec3.atCenterOf(pending.position);
			// Pulses fire at 52, 48, … 4 and 0, which makes 14 pulses after the opening one.
			if (pending.ticksLeft % 4 == 0) {
				spawnRitualPulse(level, pending.servantClass, center, pending.ticksLeft);
			}
			if (pending.ticksLeft == 28) {
				level.playSound(null, center.x, center.y, center.z, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.75F, 1.35F);
			}

			// The entry is removed through the iterator after completeSummon, whether the summon
			// succeeded or not, so each ritual resolves exactly once.
			if (pending.ticksLeft <= 0) {
				completeSummon(server, level, player, pending);
				iterator.remove();
			}
		}
	}

	/**
	 * Repeats the start checks because the state can change during the 56 ticks. The player may
	 * have gained a servant, or another path may have claimed the class. A failure only shows a
	 * message and gives nothing back.
	 */
	private static void completeSummon(MinecraftServer server, ServerLevel level, ServerPlayer player, PendingSummon pending) {
		ServantRoster roster = ServantRoster.get(server);
		if (MasterData.hasBoundServant(player) || roster.hasMasterBinding(player.getUUID()) || roster.isClassClaimed(pending.servantClass)) {
			player.displayClientMessage(Component.translatable("message.fateprototype.summon_ritual_failed").withStyle(ChatFormatting.RED), true);
			return;
		}

		// The lambda sets up the entity before create returns it. Health is set after the class
		// and loadout, so the servant starts at the maximum those leave in place.
		ServantEntity servant = ModEntityTypes.SERVANT.get().create(level, entity -> {
			entity.tame(player);
			entity.setServantClass(pending.servantClass);
			entity.applyDefaultLoadout();
			entity.setHealth(entity.getMaxHealth());
			entity.triggerSummonReveal();
		}, pending.position, MobSpawnType.MOB_SUMMONED, false, false);

		// create can return null, and this ends the ritual with a failure message.
		if (servant == null) {
			player.displayClientMessage(Component.translatable("message.fateprototype.summon_ritual_failed").withStyle(ChatFormatting.RED), true);
			return;
		}

		// Roster registration comes before addFreshEntity. If registration is refused, the entity
		// is discarded before it ever enters the world.
		if (!roster.register(player, servant)) {
			servant.discard();
			player.displayClientMessage(Component.translatable("message.fateprototype.summon_ritual_failed").withStyle(ChatFormatting.RED), true);
			return;
		}

		level.addFreshEntity(servant);
		MasterData.bindServant(player, servant);

		// Finale effects are centred at 55% of the servant's bounding-box height instead of at its
		// feet.
		Vec3 center = servant.position().add(0.0, servant.getBbHeight() * 0.55, 0.0);
		spawnFinale(level, pending.servantClass, center);
		player.displayClientMessage(Component.translatable("message.fateprototype.summoned", Component.translatable(servant.getServantClass().translationKey())).withStyle(ChatFormatting.GOLD), true);
	}

	/**
	 * Scans the whole list. Because tryStart refuses a second ritual for the same player, at most
	 * one entry matches.
	 */
	private static boolean hasPendingSummon(UUID playerId) {
		for (PendingSummon summon : PENDING_SUMMONS) {
			if (summon.playerId.equals(playerId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty set when nothing is pending.
	 */
	private static Set<ServantClass> pendingClasses() {
		Set<ServantClass> classes = EnumSet.noneOf(ServantClass.class);
		for (PendingSummon summon : PENDING_SUMMONS) {
			classes.add(summon.servantClass);
		}
		return classes;
	}

	/**
	 * Chooses a style from the remaining ticks. Below 18, dust is brighter and rises faster (scale
	 * 1.10, 34 particles, speed 0.08), with 5 end rods and a circle at scale 1.20. Otherwise it
	 * uses 0.82, 20, 0.025, 2 and 0.75. Sparks are added below 34. For example, at 20 ticks left
	 * the pulse has early dust, sparks and 2 end rods.
	 */
	private static void spawnRitualPulse(ServerLevel level, ServantClass servantClass, Vec3 center, int ticksLeft) {
		DustParticleOptions dust = dust(servantClass, ticksLeft < 18 ? 1.10F : 0.82F);
		double lift = ticksLeft < 18 ? 0.08 : 0.025;
		int count = ticksLeft < 18 ? 34 : 20;

		level.sendParticles(dust, center.x, center.y + 0.45, center.z, count, 0.46, 0.58, 0.46, lift);
		if (ticksLeft < 34) {
			level.sendParticles(ParticleTypes.ENCHANTED_HIT, center.x, center.y + 0.65, center.z, 18, 0.6, 0.52, 0.6, 0.025);
		}
		level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 0.45, center.z, ticksLeft < 18 ? 5 : 2, 0.20, 0.30, 0.20, 0.035);
		ServantVisualEffects.send(level, servantClass, ServantVisualEffect.MAGIC_CIRCLE, center.add(0.0, 0.58, 0.0), center.add(0.0, 0.58, 0.0), ticksLeft < 18 ? 1.20F : 0.75F);
	}

	/**
	 * A one-off burst at the servant's centre: aura, circle, flash, poof and class-coloured dust,
	 * followed by two sounds.
	 */
	private static void spawnFinale(ServerLevel level, ServantClass servantClass, Vec3 center) {
		ServantVisualEffects.send(level, servantClass, ServantVisualEffect.CLASS_AURA, center, center, 1.8F);
		ServantVisualEffects.send(level, servantClass, ServantVisualEffect.MAGIC_CIRCLE, center, center, 1.25F);
		level.sendParticles(ParticleTypes.FLASH, center.x, center.y + 0.25, center.z, 1, 0.0, 0.0, 0.0, 0.0);
		level.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 42, 0.42, 0.55, 0.42, 0.04);
		level.sendParticles(dust(servantClass, 1.45F), center.x, center.y, center.z, 48, 0.45, 0.60, 0.45, 0.08);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.PLAYERS, 0.8F, 1.35F);
	}

	private static DustParticleOptions dust(ServantClass servantClass, float scale) {
		return new DustParticleOptions(color(servantClass), scale);
	}

	/**
	 * The switch covers all seven classes with no default branch. Components are RGB values from 0
	 * to 1.
	 */
	private static Vector3f color(ServantClass servantClass) {
		return switch (servantClass) {
			case SABER -> new Vector3f(1.0F, 0.78F, 0.18F);
			case ARCHER -> new Vector3f(0.25F, 0.82F, 1.0F);
			case LANCER -> new Vector3f(1.0F, 0.12F, 0.16F);
			case RIDER -> new Vector3f(0.62F, 0.22F, 1.0F);
			case CASTER -> new Vector3f(0.55F, 0.25F, 1.0F);
			case ASSASSIN -> new Vector3f(0.22F, 0.20F, 0.28F);
			case BERSERKER -> new Vector3f(1.0F, 0.05F, 0.05F);
		};
	}

	/**
	 * Pending ritual state. ticksLeft starts at RITUAL_TICKS and is the only field that changes.
	 */
	private static final class PendingSummon {
		private final UUID playerId;
		private final ResourceKey<Level> levelKey;
		private final BlockPos position;
		private final ServantClass servantClass;
		private int ticksLeft = RITUAL_TICKS;

		private PendingSummon(UUID playerId, ResourceKey<Level> levelKey, BlockPos position, ServantClass servantClass) {
			this.playerId = playerId;
			this.levelKey = levelKey;
			this.position = position;
			this.servantClass = servantClass;
		}
	}
}
