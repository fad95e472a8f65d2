// Stand-in for brigadier's CommandDispatcher (fateprototype's plain host): parses and runs commands along the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType TRAILING_WORDS =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType TRAILING_IN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a space after the argument, found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    // Registering a literal whose name is already there merges it into the existing node.
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = walk(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    // Parses the rest of the input below `node` (whose own word is already read); fills `arguments` only on success.
    private Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        // Unlike brigadier, redirects and forks are never followed here; only a node's own
        // children are searched.
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw UNKNOWN_COMMAND.createWithContext(reader);
            }
            return node.getCommand();
        }
        if (node != root) {
            reader.skip(); // the single space after the node's word (a word always ends at a space or the end)
            if (!reader.canRead()) {
                throw UNKNOWN_COMMAND.createWithContext(reader);
            }
            if (node.getChildren().isEmpty()) {
                throw TRAILING_WORDS.createWithContext(reader);
            }
        }
        int start = reader.getCursor();
        String word = reader.getRemaining().split(" ", -1)[0];
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word) && child.canUse(source)) {
                reader.setCursor(start + word.length());
                return walk(child, reader, source, arguments);
            }
        }
        // When several argument nodes fail, the error whose cursor reached furthest is thrown.
        // Brigadier instead rethrows a lone error, or gives an unknown-argument error when there
        // are several.
        CommandSyntaxException furthest = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> tried = new LinkedHashMap<>(arguments);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw TRAILING_IN_ARGUMENT.createWithContext(reader);
                }
                tried.put(argument.getName(), value);
                Command<S> command = walk(argument, reader, source, tried);
                arguments.putAll(tried);
                return command;
            } catch (CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) {
                    furthest = e;
                }
            }
        }
        if (furthest != null) {
            throw furthest;
        }
        reader.setCursor(start);
        throw UNKNOWN_COMMAND.createWithContext(reader);
    }
}
