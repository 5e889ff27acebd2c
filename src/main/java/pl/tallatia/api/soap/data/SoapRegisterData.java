/*
 * Carries the fields of a registration request and turns two of them into the string forms the
 * getters hand out. The birth date becomes year-month-day text with a two-digit day and month, and
 * the gender becomes its enum name or null. All other values are returned exactly as passed to the
 * constructor.
 */
package pl.tallatia.api.soap.data;

public class SoapRegisterData {

    public static class BirthDate {

        private int day;
        private int month;
        private int year;

        public BirthDate(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }

        /**
         * Pads a day or month below 10 with one leading zero, so day 5, month 3, year 1990 gives
         * "1990-03-05". The year is not padded, and no range check is made, so values such as
         * month 13 pass straight into the text.
         */
        public String getBirthdate() {

            String d, m, y;

            if (day < 10) {
                d = "0" + String.valueOf(day);
            } else {
                d = String.valueOf(day);
            }

            if (month < 10) {
                m = "0" + String.valueOf(month);
            } else {
                m = String.valueOf(month);
            }

            y = String.valueOf(year);

            return y + "-" + m + "-" + d;

        }

    }

    /**
     * EMPTY is the value that getGender turns into null instead of a name.
     */
    public enum GENDER {F, M, EMPTY}

    ;

    private String phone;
    private String email;
    private String firstname;
    private String lastname;
    private boolean mailing;

    private BirthDate birthDate;
    private GENDER gender;
    private String password;

    public SoapRegisterData(String phone, String firstname, String lastname, String email, boolean mailing,
                            BirthDate birthDate, GENDER gender, String password) {

        this.phone = phone;
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.mailing = mailing;
        this.birthDate = birthDate;
        this.gender = gender;
        this.password = password;

    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public boolean isMailing() {
        return mailing;
    }

    /**
     * Returns null when no BirthDate was given, otherwise the padded year-month-day text built by
     * BirthDate.getBirthdate.
     */
    public String getBirthDate() {
        return birthDate == null ? null : birthDate.getBirthdate();
    }

    /**
     * EMPTY gives null, while F and M give "F" and "M" through the enum's name.
     */
    public String getGender() {
        return gender == GENDER.EMPTY ? null : String.valueOf(gender);
    }

    public String getPassword() {
        return password;
    }
}
