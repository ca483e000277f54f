// Stand-in for the Paper API (Deepwater's calls only): the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    ANGRY_VILLAGER, BUBBLE, HAPPY_VILLAGER, LARGE_SMOKE, SMOKE, SPLASH
}
