// Stand-in for the Paper API (Deepwater's calls only): the type of a persistent value.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>();

    private PersistentDataType() {
    }
}
