// Stand-in for Minecraft's SoundEvents (fateprototype's plain host): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("sound_event"));

    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent ANVIL_HIT = sound("block.anvil.hit");
    public static final SoundEvent ANVIL_LAND = sound("block.anvil.land");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("item.armor.equip_netherite");
    public static final SoundEvent ARROW_SHOOT = sound("entity.arrow.shoot");
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate");
    public static final SoundEvent BEACON_POWER_SELECT = sound("block.beacon.power_select");
    public static final Holder<SoundEvent> CROSSBOW_LOADING_END = holder("item.crossbow.loading_end");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = sound("block.enchantment_table.use");
    public static final SoundEvent ENDERMAN_TELEPORT = sound("entity.enderman.teleport");
    public static final SoundEvent END_PORTAL_FRAME_FILL = sound("block.end_portal_frame.fill");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = sound("entity.evoker.prepare_summon");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final SoundEvent GLASS_BREAK = sound("block.glass.break");
    public static final SoundEvent HORSE_GALLOP = sound("entity.horse.gallop");
    public static final SoundEvent PLAYER_ATTACK_CRIT = sound("entity.player.attack.crit");
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = sound("entity.player.attack.nodamage");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = sound("entity.player.attack.sweep");
    public static final SoundEvent RAVAGER_ROAR = sound("entity.ravager.roar");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = sound("block.respawn_anchor.charge");
    public static final SoundEvent SHIELD_BLOCK = sound("item.shield.block");
    public static final SoundEvent SHIELD_BREAK = sound("item.shield.break");
    public static final SoundEvent TOTEM_USE = sound("item.totem.use");
    public static final SoundEvent TRIDENT_HIT = sound("item.trident.hit");
    public static final Holder<SoundEvent> TRIDENT_THROW = holder("item.trident.throw");
    public static final SoundEvent WITHER_HURT = sound("entity.wither.hurt");

    /**
     * Each sound is made here but never entered in the sound event registry, unlike Minecraft,
     * where every one of these is registered; holder() keys a standalone reference without
     * registering it.
     */
    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }

    private static Holder.Reference<SoundEvent> holder(String name) {
        SoundEvent event = sound(name);
        return Holder.Reference.createStandalone(ResourceKey.create(SOUND_EVENT, event.getLocation()), event);
    }
}
