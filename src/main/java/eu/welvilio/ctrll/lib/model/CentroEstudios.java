/*
 * Value pair of a server key and a display name for a study centre.
 */
package eu.welvilio.ctrll.lib.model;

/**
 * A study centre of the teacher: the server's key and its name.
 */
public class CentroEstudios {
    private int key;
    private String name;

    public CentroEstudios(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
