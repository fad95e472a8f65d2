// Stand-in for brigadier's CommandSyntaxException (fateprototype's plain host): a command error with its message and where in the input it was found.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_LENGTH = 16;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString());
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

    public int getCursor() {
        return cursor;
    }
}
