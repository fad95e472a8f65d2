// Stand-in for NeoForge's RegisterKeyMappingsEvent (fateprototype's plain host): where a mod hands in its key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public RegisterKeyMappingsEvent() {
    }

    /** A KeyMapping already joins the game's key list when it is made, so registering has nothing left to do. */
    public void register(KeyMapping mapping) {
    }
}
