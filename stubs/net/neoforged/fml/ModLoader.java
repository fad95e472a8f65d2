// Stand-in for FML's mod loader (fateprototype's plain host): finds the mods on the classpath, constructs them and posts the startup events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * Mod ids are taken here from every line of the form modId = "...", and the rest of the file
     * is ignored, while FML parses the whole file as TOML and reads each [[mods]] entry.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    private static IEventBus modBus;
    private static final List<ModContainer> MODS = new ArrayList<>();

    public static synchronized void load(Path gameDir) {
        if (modBus != null) {
            return;
        }
        try {
            ClassLoader loader = ModLoader.class.getClassLoader();
            Map<String, Path> roots = findMods(loader);
            for (String modId : roots.keySet()) {
                Language.loadNamespace(loader, modId);
            }
            modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            for (Map.Entry<String, Path> mod : roots.entrySet()) {
                String modId = mod.getKey();
                List<Class<?>> classes = scan(mod.getValue(), loader);
                ModContainer container = new ModContainer(modId);
                MODS.add(container);
                construct(findModClass(classes, modId), container);
                for (Class<?> subscriber : findSubscribers(classes, modId)) {
                    registerSubscriber(subscriber);
                }
            }
            for (ModContainer container : MODS) {
                loadConfigs(container, gameDir);
            }
            postStartupEvents();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private static Map<String, Path> findMods(ClassLoader loader) throws IOException, URISyntaxException {
        Map<String, Path> roots = new LinkedHashMap<>();
        Enumeration<URL> tomls = loader.getResources(MODS_TOML);
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            String text;
            try (InputStream in = url.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Path root = rootOf(url);
            Matcher matcher = MOD_ID.matcher(text);
            while (matcher.find()) {
                roots.put(matcher.group(1), root);
            }
        }
        return roots;
    }

    private static Path rootOf(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) {
            return Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
        }
        return Path.of(toml.toURI()).getParent().getParent();
    }

    /**
     * Classes are found here by loading every class file of the mod without initializing it, while
     * FML reads the annotations from scanned class files without loading them.
     */
    private static List<Class<?>> scan(Path root, ClassLoader loader) throws IOException {
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(file -> file.toString().endsWith(".class"))
                        .forEach(file -> names.add(root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), "/")));
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        names.add(entry.getName());
                    }
                }
            }
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            if (className.endsWith("module-info") || className.endsWith("package-info")) {
                continue;
            }
            try {
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot be linked here cannot be a mod entry point or subscriber either
            }
        }
        return classes;
    }

    private static Class<?> findModClass(List<Class<?>> classes, String modId) {
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                return type;
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class next to its " + MODS_TOML);
    }

    private static List<Class<?>> findSubscribers(List<Class<?>> classes, String modId) {
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null
                    && (subscriber.modid().equals(modId) || subscriber.modid().isEmpty())
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                subscribers.add(type);
            }
        }
        return subscribers;
    }

    /**
     * Only IEventBus and ModContainer parameters are supplied here, while NeoForge's loader also
     * accepts a Dist parameter.
     */
    private static Object construct(Class<?> modClass, ModContainer container) {
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] arguments = new Object[types.length];
            boolean fits = types.length <= 2;
            for (int i = 0; i < types.length && fits; i++) {
                if (types[i] == IEventBus.class) {
                    arguments[i] = modBus;
                } else if (types[i] == ModContainer.class) {
                    arguments[i] = container;
                } else {
                    fits = false;
                }
            }
            if (!fits) {
                continue;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(arguments);
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct " + modClass.getName(), e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer), (IEventBus), (ModContainer, IEventBus) or nothing");
    }

    private static void registerSubscriber(Class<?> subscriber) {
        Method[] methods = subscriber.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + method + " must be static and take one event");
            }
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(parameters[0]) ? modBus : NeoForge.EVENT_BUS;
            listen(bus, annotation, parameters[0].asSubclass(Event.class), method);
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent annotation, Class<T> type, Method method) {
        bus.addListener(annotation.priority(), annotation.receiveCanceled(), type, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw unwrap(e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException runtime) {
            return runtime;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        return new RuntimeException(cause);
    }

    /**
     * A missing config file loads an empty map here and nothing is written back, while FML creates
     * the file with default values; every config is also read from the game's config folder here,
     * including server configs, which FML keeps per world.
     */
    private static void loadConfigs(ModContainer container, Path gameDir) throws IOException {
        for (Map.Entry<ModConfig.Type, IConfigSpec> config : container.getConfigs().entrySet()) {
            if (config.getValue() instanceof ModConfigSpec spec) {
                Path file = gameDir.resolve("config").resolve(container.getModId() + "-" + config.getKey().extension() + ".toml");
                spec.load(Files.exists(file) ? readToml(Files.readAllLines(file, StandardCharsets.UTF_8)) : Map.of());
            }
        }
    }

    /**
     * Only [section] headers and one-line key = value pairs are read, each value kept as text with
     * its outer quotes removed, so arrays, escapes and multi-line strings are not parsed the way
     * TOML defines them.
     */
    private static Map<String, String> readToml(List<String> lines) {
        Map<String, String> values = new LinkedHashMap<>();
        String section = "";
        for (String line : lines) {
            String text = stripComment(line).trim();
            if (text.startsWith("[") && text.endsWith("]")) {
                section = unquote(text.substring(1, text.length() - 1).trim());
            } else if (text.contains("=")) {
                int equals = text.indexOf('=');
                String key = unquote(text.substring(0, equals).trim());
                values.put(section.isEmpty() ? key : section + "." + key, unquote(text.substring(equals + 1).trim()));
            }
        }
        return values;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * Only these five registries get a RegisterEvent here and no setup events follow, whereas
     * NeoForge fires RegisterEvent for every registry and then posts events such as
     * FMLCommonSetupEvent.
     */
    private static void postStartupEvents() {
        List<ResourceKey<? extends Registry<?>>> registries = List.of(
                Registries.ARMOR_MATERIAL, Registries.ITEM, Registries.ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);
        for (ResourceKey<? extends Registry<?>> key : registries) {
            modBus.post(new RegisterEvent(key));
        }
        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterMenuScreensEvent());
        }
    }
}
