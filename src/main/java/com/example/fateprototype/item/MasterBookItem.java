/*
 * Item whose use opens a MasterBookMenu for the player on the server. The menu is built through
 * MasterBookMenu.server with the window id and inventory, and titled by a translation key. The
 * held stack comes back unchanged, as SUCCESS on the client and CONSUME on the server.
 */
package com.example.fateprototype.item;

import com.example.fateprototype.menu.MasterBookMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MasterBookItem extends Item {
	public MasterBookItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// Only the server-side player opens the menu; on the client this check fails and only the
		// result is returned.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(new SimpleMenuProvider(
				(id, inventory, menuPlayer) -> MasterBookMenu.server(id, inventory),
				Component.translatable("container.fateprototype.master_book")
			));
		}

		return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
	}
}
