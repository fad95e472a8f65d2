// Stand-in for Minecraft's MutableComponent (fateprototype's plain host): chat text with a colour and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /**
     * Only colours and RESET change anything here; Minecraft's withStyle also applies bold, italic
     * and the other formats, and RESET clears the whole style.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        if (format.isColor()) {
            color = format;
        } else if (format == ChatFormatting.RESET) {
            color = null;
        }
        return this;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? literal : format(Language.getInstance().getOrDefault(key)));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    // Fills "%s" (in order) and "%N$s" (positional); any other '%' sequence is kept as written.
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            if (pattern.charAt(i + 1) == 's') {
                // A missing argument leaves "%s" in the text; Minecraft's translation instead
                // shows the whole pattern untranslated.
                out.append(next < args.length ? argText(next) : "%s");
                next++;
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) {
                j++;
            }
            if (j > i + 1 && pattern.startsWith("$s", j)) {
                int index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                out.append(index >= 0 && index < args.length ? argText(index) : pattern.substring(i, j + 2));
                i = j + 2;
                continue;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private String argText(int index) {
        Object arg = args[index];
        return arg instanceof FormattedText text ? text.getString() : String.valueOf(arg);
    }
}
