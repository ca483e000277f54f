// Stand-in for the Paper API (Deepwater's calls only): how a slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DROP, CONTROL_DROP;

    public boolean isLeftClick() {
        return this == LEFT || this == SHIFT_LEFT;
    }

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
