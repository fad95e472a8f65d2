// Stand-in for brigadier's ImmutableStringReader (fateprototype's plain host): read-only view of a command reader.
package com.mojang.brigadier;

/**
 * Brigadier's version also declares canRead, peek and getRemaining; this stub has only two
 * methods.
 */
public interface ImmutableStringReader {
    String getString();

    int getCursor();
}
