// Stand-in for androsmex's CANSpecDO: the CAN printed on the DNIe (the other values are not kept).
package de.tsenger.androsmex.data;

public class CANSpecDO {
    private final String can;

    public CANSpecDO(String can, String name, String nif) {
        this.can = can;
    }

    public String getCanNumber() {
        return can;
    }
}
