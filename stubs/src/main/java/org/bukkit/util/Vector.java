// Stand-in for the Paper API (Deepwater's calls only): a direction or speed. add, multiply and
// normalize change and return this object, as the real one does.
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector add(Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector normalize() {
        return multiply(1 / Math.sqrt(lengthSquared()));
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
