// Stand-in for FML's IModBusEvent (fateprototype's plain host): marks events that are posted on the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
