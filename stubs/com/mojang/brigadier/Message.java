// Stand-in for brigadier's Message (fateprototype's plain host): a text carried by a command error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
