// Stand-in for brigadier's LiteralMessage (fateprototype's plain host): a Message holding plain text.
package com.mojang.brigadier;

/**
 * Unlike brigadier's, toString is not overridden, so printing it does not give the text.
 */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }
}
