// Stand-in for Bukkit's Event: the base of the events that the stand-in server fires.
package org.bukkit.event;

public abstract class Event {
}
