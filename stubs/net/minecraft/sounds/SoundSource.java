// Stand-in for Minecraft's SoundSource (fateprototype's plain host): the volume channel of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
