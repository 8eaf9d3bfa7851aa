package com.velleren.user.mandobak.mandoober.pojos;

import java.util.ArrayList;

/**
 * Reply of get-date-from-LookUp.php and get-date-to-LookUp.php: the days to pick from.
 */
public class Days_Response
{
    ArrayList<String> days ;

    public ArrayList<String> getDays() { return days; }
}
