// Stand-in for androsmex's DG1_Dnie: reads the DNIe's MRZ (TD1: three lines of 30 characters).
package de.tsenger.androsmex.mrtd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DG1_Dnie {
    private final String mrz;

    // The three lines joined, line breaks allowed.
    public DG1_Dnie(String mrz) {
        this.mrz = mrz.replace("\n", "");
    }

    // Line 1 after the document number: the DNI number.
    public String getOptData() {
        return field(mrz.substring(15, 30));
    }

    public String getDateOfBirth() {
        return date(mrz.substring(30, 36), true);
    }

    public String getSex() {
        switch (mrz.charAt(37)) {
            case 'F': return "female";
            case 'M': return "male";
            default: return "unspecified";
        }
    }

    public String getDateOfExpiry() {
        return date(mrz.substring(38, 44), false);
    }

    public String getNationality() {
        return field(mrz.substring(45, 48));
    }

    // Line 3 is SURNAME<SURNAME<<NAME<NAME.
    public String getSurname() {
        String line = mrz.substring(60, 90);
        return field(line.indexOf("<<") < 0 ? line : line.substring(0, line.indexOf("<<")));
    }

    public String getName() {
        String line = mrz.substring(60, 90);
        return line.indexOf("<<") < 0 ? "" : field(line.substring(line.indexOf("<<") + 2));
    }

    // Drops the trailing fillers; the inner ones separate words.
    private static String field(String s) {
        return s.replaceAll("<+$", "").replace('<', ' ');
    }

    // YYMMDD as "dd MMM yyyy"; a birth year past this year is taken as 19YY.
    private static String date(String yymmdd, boolean birth) {
        int yy = Integer.parseInt(yymmdd.substring(0, 2));
        int year = (birth && yy > Calendar.getInstance().get(Calendar.YEAR) % 100 ? 1900 : 2000) + yy;
        Calendar c = new GregorianCalendar(year, Integer.parseInt(yymmdd.substring(2, 4)) - 1,
                Integer.parseInt(yymmdd.substring(4, 6)));
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(c.getTime());
    }
}
