/*
 * Simple XML maps the preference attributes, each of which may be missing, into raw strings, and
 * the getters return them unchanged. getBirthdate turns the stored "dd.MM.yyyy" text into a
 * Calendar, and returns null when the text is missing, empty or unparsable. For example,
 * "24.12.1990" gives a Calendar set to midnight of that day in the device's default time zone.
 */
package ch.zvv.nachtzuschlag.beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "userpreferences")
public class UserPreferences {
    @Attribute(required = false)
    private String birthdate;
    @Attribute(required = false)
    private String msisdn;
    @Attribute(required = false)
    private String pushLicenceHolderIds;
    @Attribute(required = false)
    private String pushRegions;
    @Attribute(required = false)
    private String sex;

    public String getMsisdn() {
        return msisdn;
    }

    public String getSex() {
        return sex;
    }

    public Calendar getBirthdate() {
        Calendar calendar = null;
        if (birthdate != null && !"".equals(birthdate)) {
            String pattern = "dd.MM.yyyy";
            Date date = null;

            try {
                // A new formatter is built on each call, and its default lenient parsing rolls an
                // out-of-range field over, so "32.01.1990" becomes 1 February 1990.
                date = new SimpleDateFormat(pattern).parse(birthdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // an unparsable birthdate yields no calendar
            if (date != null) {
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            }
        }
        return calendar;
    }

    public String getPushLicenceHolderIds() {
        return pushLicenceHolderIds;
    }

    public String getPushRegions() {
        return pushRegions;
    }
}
