/*
 * Loot category of an entry; fromMap treats unrecognised names as FISH.
 */
package valdarel.deepwater.objects;

public enum FishType {
    FISH, TRASH, TREASURE
}
