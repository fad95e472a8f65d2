// Stand-in for Minecraft's GoalSelector (fateprototype's plain host): runs goals by priority, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();
    private final Map<Goal.Flag, Entry> locked = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        int index = 0;
        while (index < entries.size() && entries.get(index).priority <= priority) {
            index++;
        }
        entries.add(index, new Entry(priority, goal));
    }

    /**
     * Every running goal ticks on each call and requiresUpdateEveryTick is never read; Minecraft's
     * mobs run full selection every other tick and in between tick only goals asking for
     * every-tick updates.
     */
    public void tick() {
        for (Entry entry : List.copyOf(entries)) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                stop(entry);
            }
        }
        for (Entry entry : List.copyOf(entries)) {
            if (!entry.running && canReplaceAll(entry) && entry.goal.canUse()) {
                for (Goal.Flag flag : entry.goal.getFlags()) {
                    Entry holder = locked.get(flag);
                    if (holder != null) {
                        stop(holder);
                    }
                    locked.put(flag, entry);
                }
                entry.running = true;
                entry.goal.start();
            }
        }
        for (Entry entry : List.copyOf(entries)) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    private boolean canReplaceAll(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = locked.get(flag);
            if (holder != null && (holder.priority <= entry.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void stop(Entry entry) {
        entry.running = false;
        locked.values().removeIf(holder -> holder == entry);
        entry.goal.stop();
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
