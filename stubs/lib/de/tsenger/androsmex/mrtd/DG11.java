// Stand-in for androsmex's DG11 (additional personal details) as read from the DNIe.
package de.tsenger.androsmex.mrtd;

public class DG11 {
    private final String birthPlace;
    private final String[] addresses;

    public DG11(String birthPlace, String[] addresses) {
        this.birthPlace = birthPlace;
        this.addresses = addresses;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    // Each address is '<'-separated: street<town<province.
    public String getAddress(int index) {
        return addresses[index];
    }
}
