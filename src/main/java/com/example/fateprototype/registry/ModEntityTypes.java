/*
 * Registers the servant and caster familiar entity types and supplies their attribute sets. Both
 * types are creatures that are about player-sized, are tracked by clients within 10 chunks and are
 * synced every 3 ticks. registerAttributes has to be wired to the attribute-creation event so that
 * each registered living type gets attributes before it spawns.
 */
package com.example.fateprototype.registry;

import com.example.fateprototype.entity.CasterFamiliarEntity;
import com.example.fateprototype.entity.ServantEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "fateprototype");

    /**
     * A width of 0.6 and a height of 1.8 match the player hitbox; the familiar below is the same
     * width but 1.95 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ServantEntity>> SERVANT = ENTITY_TYPES.register("servant",
            () -> EntityType.Builder.of(ServantEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .updateInterval(3)
                    .build("servant"));

    public static final DeferredHolder<EntityType<?>, EntityType<CasterFamiliarEntity>> CASTER_FAMILIAR =
            ENTITY_TYPES.register("caster_familiar",
                    () -> EntityType.Builder.of(CasterFamiliarEntity::new, MobCategory.CREATURE)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .updateInterval(3)
                            .build("caster_familiar"));

    private ModEntityTypes() {}

    /**
     * Both types must be listed here; a living entity type with no attribute entry fails when it
     * is created.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // get() is safe only once the entity type registry has fired, which holds when this event
        // is posted.
        event.put(SERVANT.get(), ServantEntity.createAttributes().build());
        event.put(CASTER_FAMILIAR.get(), CasterFamiliarEntity.createAttributes().build());
    }
}
