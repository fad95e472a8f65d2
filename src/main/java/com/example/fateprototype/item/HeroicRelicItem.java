/*
 * Lets a player use this item on a block to start a servant summoning ritual one block above the
 * clicked position. It refuses with a red action-bar message when the player already has a bound
 * servant. All checks happen on the server.
 */
package com.example.fateprototype.item;

import com.example.fateprototype.master.MasterData;
import com.example.fateprototype.servant.ServantSummonRitual;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class HeroicRelicItem extends Item {
	public HeroicRelicItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		// On the client, or when no player is attached to the use, nothing is checked and SUCCESS
		// is returned.
		if (!(context.getLevel() instanceof ServerLevel level) || context.getPlayer() == null) {
			return InteractionResult.SUCCESS;
		}

		Player player = context.getPlayer();
		if (MasterData.hasBoundServant(player)) {
			player.displayClientMessage(Component.translatable("message.fateprototype.already_has_servant").withStyle(
				ChatFormatting.RED
			), true);
			return InteractionResult.FAIL;
		}

		if (player instanceof ServerPlayer serverPlayer) {
			// The ritual receives the held stack itself. The result is CONSUME when the ritual
			// starts and FAIL when it refuses.
			return ServantSummonRitual.tryStart(serverPlayer, level, context.getClickedPos().above(), context.getItemInHand())
				? InteractionResult.CONSUME
				: InteractionResult.FAIL;
		}

		return InteractionResult.FAIL;
	}
}
