// Stand-in for brigadier's CommandSyntaxException (fateprototype's plain host): a command error with its message, input and cursor.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_LENGTH = 16;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    // "<message> at position N: ...<text before the cursor><--HERE", or just the message when there is no input.
    @Override
    public String getMessage() {
        String text = message.getString();
        if (input == null || cursor < 0) {
            return text;
        }
        int end = Math.min(cursor, input.length());
        int start = Math.max(0, end - CONTEXT_LENGTH);
        String before = (start > 0 ? "..." : "") + input.substring(start, end);
        return text + " at position " + cursor + ": " + before + "<--HERE";
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
