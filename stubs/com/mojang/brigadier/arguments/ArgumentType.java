// Stand-in for brigadier's ArgumentType (fateprototype's plain host): reads one argument value from the command text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's ArgumentType also has default listSuggestions and getExamples; this stub has only
 * parse.
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
