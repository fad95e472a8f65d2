// Stand-in for brigadier's CommandExceptionType (fateprototype's plain host): marks the kinds of command errors.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
