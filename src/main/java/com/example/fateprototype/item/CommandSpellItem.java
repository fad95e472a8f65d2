/*
 * Item whose use opens CommandSpellScreen on the logical client and hands back the held stack
 * unchanged, as SUCCESS on the client and CONSUME on the server.
 */
package com.example.fateprototype.item;

import com.example.fateprototype.client.CommandSpellScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CommandSpellItem extends Item {
	public CommandSpellItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// The screen opens only on the client side; the server call just reports the result.
		if (level.isClientSide) {
			CommandSpellScreen.open();
		}

		return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
	}
}
