// Stand-in for Minecraft's CommandSource (fateprototype's plain host): where a command's feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
