// Stand-in for the game's launcher (fateprototype's plain host): loads the mod, starts the integrated server and client, and plays typed actions.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ChatLog;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/**
 * Unlike the game's launcher, which parses launch options and opens a window, this class runs the
 * server and client in one process. It reads commands as lines of text from standard input and
 * prints what the player would see. Its only argument is an optional player name.
 */
public class Main {
    private static final Map<String, Integer> KEYS = Map.of("V", 86, "B", 66, "N", 78, "G", 71, "ESC", 256, "ESCAPE", 256);

    private final MinecraftServer server;
    private final Minecraft client;
    private int chatSeen;
    private Screen lastScreen;

    public Main(Path gameDir, String firstPlayer) {
        ModLoader.load(gameDir);
        server = new MinecraftServer();
        client = new Minecraft(server);
        join(firstPlayer);
        chatSeen = server.chat().lines().size();
    }

    public static void main(String[] args) throws IOException {
        // The first argument becomes the player's name, and "Alex" is used when none is given.
        Main game = new Main(Path.of("."), args.length > 0 ? args[0] : "Alex");
        System.out.println("fateprototype on the stand-in host: you play " + game.player().getGameProfile().getName()
                + ". Type 'help' for the verbs, 'quit' to leave.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            game.run(line).forEach(System.out::println);
        }
    }

    public ServerPlayer player() {
        return client.getServerPlayer();
    }

    /** Plays one typed line and returns what the player sees. */
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        try {
            perform(line.strip(), out);
        } catch (RuntimeException exception) {
            out.add("error: " + exception.getMessage());
        }
        // Queued server work runs first and the client copies server state next. Only then is new
        // chat read, so the output shows the effects of this line. Chat is read from the position
        // saved in chatSeen, so each chat line is printed once.
        server.runQueuedWork();
        client.syncFromServer();
        for (ChatLog.Line chatLine : server.chat().since(chatSeen)) {
            out.add(chatLine.toString());
        }
        chatSeen = server.chat().lines().size();
        if (client.screen != lastScreen) {
            lastScreen = client.screen;
            out.add(lastScreen == null ? "[screen] closed" : "[screen] opened " + lastScreen.getClass().getSimpleName()
                    + ": " + lastScreen.getTitle().getString());
        }
        return out;
    }

    private void perform(String line, List<String> out) {
        if (line.startsWith("/")) {
            client.getConnection().sendCommand(line.substring(1));
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "help" -> out.add("verbs: /<command>, tick [n], join <name>, switch <name>, op <name>, give <item> [count], "
                    + "respawn, use, useon <x> <y> <z>, attack <entity>, interact <entity>, spawn <mob> [x y z], tp <x> <y> <z>, "
                    + "look <yaw> <pitch>, press|hold|release <V|B|N|G|ESC>, mouse <dx> <dy>, click <button label>, "
                    + "slot <n>, shift <n>, screen, hud, entities, events, models, quit");
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "join" -> join(words[1]);
            case "switch" -> client.playAs(requirePlayer(words[1]));
            case "respawn" -> player().respawn();
            case "op" -> {
                server.getPlayerList().op(requirePlayer(words[1]));
                out.add("Made " + words[1] + " a server operator");
            }
            case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1, out);
            case "use" -> {
                // The held item's use is called once on the client player and once on the server
                // player directly, with no packet sent in between.
                heldItem(client.player).use(client.level, client.player, InteractionHand.MAIN_HAND);
                heldItem(player()).use(player().level(), player(), InteractionHand.MAIN_HAND);
            }
            case "useon" -> useOn(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "attack" -> player().attack(requireEntity(line.substring(words[0].length()).strip()));
            case "interact" -> {
                Entity target = requireEntity(line.substring(words[0].length()).strip());
                Entity copy = client.level.getEntity(target.getId());
                if (copy != null) {
                    client.player.interactOn(copy, InteractionHand.MAIN_HAND);
                }
                player().interactOn(target, InteractionHand.MAIN_HAND);
            }
            case "spawn" -> spawn(words, out);
            case "tp" -> player().teleportTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "look" -> {
                player().setYRot(Float.parseFloat(words[1]));
                player().setXRot(Float.parseFloat(words[2]));
            }
            case "press" -> {
                client.pressKey(key(words[1]));
                client.releaseKey(key(words[1]));
            }
            case "hold" -> client.pressKey(key(words[1]));
            case "release" -> client.releaseKey(key(words[1]));
            case "mouse" -> client.moveMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "click" -> clickButton(line.substring(words[0].length()).strip());
            case "slot" -> clickSlot(Integer.parseInt(words[1]), ClickType.PICKUP, out);
            case "shift" -> clickSlot(Integer.parseInt(words[1]), ClickType.QUICK_MOVE, out);
            case "screen" -> printScreen(out);
            case "hud" -> printHud(out);
            case "entities" -> printEntities(out);
            case "events" -> printEvents(out);
            case "models" -> printModels(out);
            default -> out.add("unknown verb '" + words[0] + "' (type help)");
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
            client.renderFrame(0.0F);
        }
    }

    public ServerPlayer join(String name) {
        ServerLevel level = server.overworld();
        ServerPlayer joined = new ServerPlayer(server, level, new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        // Each new player is placed 4 blocks further along x than the last. With one player
        // already listed, the next one starts at x 4.5.
        joined.moveTo(server.getPlayerList().getPlayers().size() * 4.0D + 0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(joined);
        client.playAs(joined);
        return joined;
    }

    private ServerPlayer requirePlayer(String name) {
        ServerPlayer found = server.getPlayerList().getPlayerByName(name);
        if (found == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return found;
    }

    /** An entity by its id, or the nearest one whose name or type is the given word. */
    public Entity requireEntity(String reference) {
        Level level = server.overworld();
        Entity found = reference.matches("#?\\d+")
                ? level.getEntity(Integer.parseInt(reference.replace("#", "")))
                : level.getEntities().stream()
                        .filter(entity -> entity != player() && (entity.getName().getString().equalsIgnoreCase(reference)
                                || BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().equalsIgnoreCase(reference)))
                        .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player())))
                        .orElse(null);
        if (found == null) {
            throw new IllegalArgumentException("no entity '" + reference + "'");
        }
        return found;
    }

    private static int key(String name) {
        Integer code = KEYS.get(name.toUpperCase(Locale.ROOT));
        if (code == null) {
            throw new IllegalArgumentException("unknown key " + name + " (V, B, N, G, ESC)");
        }
        return code;
    }

    private static Item heldItem(Player holder) {
        return holder.getItemInHand(InteractionHand.MAIN_HAND).getItem();
    }

    private void give(String id, int count, List<String> out) {
        ResourceLocation location = id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("fateprototype", id);
        Item item = BuiltInRegistries.ITEM.get(location);
        if (item == null && !id.contains(":")) {
            item = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id));
        }
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        player().getInventory().add(new ItemStack(item, count));
        // Only hotbar slots 0 to 8 are searched, and the first one holding the item is selected.
        // If the stack landed elsewhere, the selection stays unchanged.
        for (int slot = 0; slot < 9; slot++) {
            if (player().getInventory().getItem(slot).is(item)) {
                player().getInventory().selected = slot;
                break;
            }
        }
        out.add("holding " + player().getInventory().getSelected());
    }

    private void useOn(BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D), Direction.UP, pos, false);
        heldItem(client.player).useOn(new UseOnContext(client.player, InteractionHand.MAIN_HAND, hit));
        heldItem(player()).useOn(new UseOnContext(player(), InteractionHand.MAIN_HAND, hit));
    }

    private void spawn(String[] words, List<String> out) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(words[1].toLowerCase(Locale.ROOT)));
        Entity entity = type == null ? null : type.create(server.overworld());
        if (entity == null) {
            throw new IllegalArgumentException("cannot spawn " + words[1]);
        }
        Vec3 at = words.length >= 5
                ? new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))
                : player().position().add(new Vec3(player().getLookAngle().x, 0.0D, player().getLookAngle().z).normalize().scale(6.0D));
        entity.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        server.overworld().addFreshEntity(entity);
        out.add("spawned " + describe(entity));
    }

    private void clickButton(String label) {
        if (client.screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        Button button = client.screen.buttons().stream()
                .filter(candidate -> candidate.getMessage().getString().equalsIgnoreCase(label))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no button '" + label + "'"));
        button.onPress();
    }

    private void clickSlot(int slot, ClickType type, List<String> out) {
        AbstractContainerMenu menu = player().containerMenu;
        if (menu == null) {
            throw new IllegalStateException("no menu is open");
        }
        menu.clicked(slot, 0, type, player());
        out.add("carried: " + menu.getCarried());
    }

    private void printScreen(List<String> out) {
        if (client.screen == null) {
            out.add("no screen is open");
            return;
        }
        client.renderFrame(0.0F);
        out.add("screen " + client.screen.getClass().getSimpleName() + ": " + client.screen.getTitle().getString());
        client.lastScreen().texts().forEach(text -> out.add("  " + text));
        client.screen.buttons().forEach(button -> out.add("  [button] " + button.getMessage().getString()));
        if (client.screen instanceof AbstractContainerScreen<?> containerScreen) {
            List<net.minecraft.world.inventory.Slot> slots = containerScreen.getMenu().slots;
            for (int index = 0; index < slots.size(); index++) {
                if (slots.get(index).hasItem()) {
                    out.add("  slot " + index + ": " + slots.get(index).getItem());
                }
            }
        }
    }

    private void printHud(List<String> out) {
        client.renderFrame(0.0F);
        List<String> drawn = new ArrayList<>(client.lastHud().texts());
        drawn.addAll(client.lastHud().fills());
        out.add(drawn.isEmpty() ? "hud: (nothing drawn)" : "hud:");
        drawn.forEach(text -> out.add("  " + text));
        float[] camera = client.lastCameraAngles();
        out.add(String.format(Locale.ROOT, "camera yaw %.2f pitch %.2f roll %.2f", camera[0], camera[1], camera[2]));
    }

    private void printEntities(List<String> out) {
        server.overworld().getEntities().forEach(entity -> out.add(describe(entity)));
    }

    private static String describe(Entity entity) {
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "#%d %s '%s' at %.1f %.1f %.1f", entity.getId(),
                entity.getType(), entity.getName().getString(), entity.getX(), entity.getY(), entity.getZ()));
        if (entity instanceof LivingEntity living) {
            text.append(String.format(Locale.ROOT, " hp %.1f/%.1f", living.getHealth(), living.getMaxHealth()));
        }
        if (entity instanceof Mob mob && mob.getTarget() != null) {
            text.append(" target #").append(mob.getTarget().getId());
        }
        return text.toString();
    }

    private void printEvents(List<String> out) {
        count("server", server.overworld().drainRecord(), out);
        count("client", client.level.drainRecord(), out);
    }

    private static void count(String side, List<String> events, List<String> out) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        events.forEach(event -> counts.merge(event, 1, Integer::sum));
        // Repeated events are folded in first-seen order, so three identical "hurt" events print
        // as one line ending "(3 times)".
        counts.forEach((event, times) -> out.add(side + " " + event + (times > 1 ? " (" + times + " times)" : "")));
    }

    /** Each entity's pose is read right after that entity is rendered, as entities of a kind share one renderer. */
    private void printModels(List<String> out) {
        for (Entity entity : client.level.getEntities()) {
            EntityRenderer<?> renderer = client.rendererFor(entity);
            if (client.renderEntity(entity, 0.0F) && renderer instanceof LivingEntityRenderer<?, ?> living
                    && living.getModel() instanceof HumanoidModel<?> model) {
                out.add(String.format(Locale.ROOT, "#%d %s: body x%.2f y%.2f, right arm x%.2f z%.2f, left arm x%.2f z%.2f, head x%.2f",
                        entity.getId(), renderer.getClass().getSimpleName(), model.body.xRot, model.body.yRot,
                        model.rightArm.xRot, model.rightArm.zRot, model.leftArm.xRot, model.leftArm.zRot, model.head.xRot));
            }
        }
    }
}
