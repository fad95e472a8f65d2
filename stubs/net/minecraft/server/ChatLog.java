// Stand-in for the chat the game shows its players (fateprototype's plain host): every message sent, as translated text.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class ChatLog {
    private final List<Line> lines = new ArrayList<>();

    public void add(String to, String kind, Component message) {
        ChatFormatting color = message instanceof MutableComponent mutable ? mutable.getColor() : null;
        lines.add(new Line(to, kind, color == null ? null : color.getName(), message.getString()));
    }

    public List<Line> lines() {
        return lines;
    }

    public List<Line> since(int index) {
        return new ArrayList<>(lines.subList(Math.min(index, lines.size()), lines.size()));
    }

    public record Line(String to, String kind, String color, String text) {
        @Override
        public String toString() {
            return "[" + to + "] " + kind + (color == null ? "" : " (" + color + ")") + ": " + text;
        }
    }
}
