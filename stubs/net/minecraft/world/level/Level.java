// Stand-in for Minecraft's Level (fateprototype's plain host): a flat world of blocks with its entities, particles and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
            ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    private static final int LOG_LIMIT = 4096;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final List<String> log = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /**
     * Registry access here is always RegistryAccess.EMPTY and holds no registries, while a
     * Minecraft level returns its server's full registry set.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    protected Entity getEntityByUuid(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    /** Adds a new entity after EntityJoinLevelEvent, which may refuse it. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        addEntity(entity);
        return true;
    }

    public void addEntity(Entity entity) {
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
    }

    public void removeEntity(Entity entity) {
        entitiesById.remove(entity.getId(), entity);
        entitiesByUuid.remove(entity.getUUID(), entity);
    }

    public void tickEntities() {
        gameTime++;
        for (Entity entity : getEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }

    /**
     * Positions that were never changed come from a fixed flat layout here rather than from
     * chunks: bedrock at -64, stone up to -4, dirt at -3 and -2, grass at -1, and air above.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        if (changed != null) {
            return changed;
        }
        int y = pos.getY();
        if (y >= 0 || y < MIN_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == MIN_Y) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        return (y == -1 ? Blocks.GRASS_BLOCK : y >= -3 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    /**
     * Flags are ignored and true is returned even outside the build height, with no neighbour
     * updates, whereas Minecraft returns false outside the build height and acts on the flags.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        changedBlocks.put(pos.immutable(), state);
        return true;
    }

    /**
     * The dropBlock argument is ignored, so nothing drops, whereas Minecraft spawns the block's
     * drops when it is true.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        record("block broken " + state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Any position within 30,000,000 blocks on X and Z counts as loaded here, while Minecraft
     * checks whether that chunk is actually loaded.
     */
    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isSolid()) {
                return new BlockPos(pos.getX(), y + 1, pos.getZ());
            }
        }
        return new BlockPos(pos.getX(), MIN_Y, pos.getZ());
    }

    /** The top of the highest solid block at or below the given height. */
    public double floorBelow(double x, double y, double z) {
        int blockX = Mth.floor(x);
        int blockZ = Mth.floor(z);
        for (int blockY = Mth.floor(y); blockY >= MIN_Y; blockY--) {
            if (getBlockState(new BlockPos(blockX, blockY, blockZ)).isSolid()) {
                return blockY + 1.0D;
            }
        }
        return MIN_Y;
    }

    /**
     * The entity is ignored and each solid block fills its whole cube here, while Minecraft also
     * tests other entities and the world border and uses each block's real shape.
     */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7D, box.maxY - 1.0E-7D, box.maxZ - 1.0E-7D))) {
            if (getBlockState(pos).isSolid()) {
                return false;
            }
        }
        return true;
    }

    /** The first point on the segment that lies inside a solid block, or null. */
    public Vec3 firstSolidPoint(Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        for (int step = 0; step <= steps; step++) {
            Vec3 point = from.lerp(to, step / (double) steps);
            if (getBlockState(BlockPos.containing(point.x, point.y, point.z)).isSolid()) {
                return point;
            }
        }
        return null;
    }

    public boolean isPathClear(Vec3 from, Vec3 to) {
        return firstSolidPoint(from, to) == null;
    }

    /** Finds the first solid block on the segment and the face the segment entered it through. */
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        Vec3 hit = firstSolidPoint(from, to);
        if (hit == null) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
        }
        BlockPos pos = BlockPos.containing(hit.x, hit.y, hit.z);
        Vec3 back = hit.subtract(to.subtract(from).normalize().scale(0.05D));
        BlockPos before = BlockPos.containing(back.x, back.y, back.z);
        Direction face = Direction.UP;
        for (Direction direction : Direction.values()) {
            if (pos.relative(direction).equals(before)) {
                face = direction;
            }
        }
        return new BlockHitResult(hit, face, pos, false);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        record("particle " + particle);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record("sound " + sound);
    }

    /** Notes something that happened in the level (a particle, a sound, a broken block, a death). */
    public void record(String event) {
        if (log.size() >= LOG_LIMIT) {
            log.remove(0);
        }
        log.add(event);
    }

    /** Returns the recorded events and starts a new record. */
    public List<String> drainRecord() {
        List<String> events = new ArrayList<>(log);
        log.clear();
        return events;
    }
}
