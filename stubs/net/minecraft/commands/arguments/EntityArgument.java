// Stand-in for Minecraft's EntityArgument (fateprototype's plain host): a player named in a command, or @s / @p.
package net.minecraft.commands.arguments;

import java.util.Comparator;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Only @s, @p and plain names are understood; selector filters like [distance=..5] are not
        // parsed, unlike Minecraft's full selector syntax.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            return "@" + reader.readUnquotedString();
        }
        return reader.readUnquotedString();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer player = switch (selector) {
            case "@s" -> source.getEntity() instanceof ServerPlayer self ? self : null;
            case "@p" -> source.getLevel().players().stream()
                    .min(Comparator.comparingDouble(candidate -> candidate.position().distanceToSqr(source.getPosition())))
                    .orElse(null);
            // Any other selector such as @a reaches this name lookup and, with no such player,
            // fails.
            default -> source.getServer().getPlayerList().getPlayerByName(selector);
        };
        if (player == null) {
            throw NO_PLAYER.create();
        }
        return player;
    }
}
