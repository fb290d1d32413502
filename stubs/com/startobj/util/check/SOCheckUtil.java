// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.check;

public class SOCheckUtil {

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobileNO(String phone) {
        return phone != null && phone.trim().matches("1[3-9]\\d{9}");
    }
}
