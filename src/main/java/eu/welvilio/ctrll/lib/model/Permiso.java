/*
 * Value pair of a server key and a name for a licence class. toString returns the name so list
 * widgets can show it directly.
 */
package eu.welvilio.ctrll.lib.model;

/**
 * A permit (licence class) taught at a centre: the server's key and its name.
 */
public class Permiso {
    /**
     * Identifier sent back to the server; the name is only for display.
     */
    private int key;
    private String name;

    public Permiso(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    /**
     * The name, so a plain ArrayAdapter shows it.
     */
    @Override
    public String toString() {
        return name;
    }
}
