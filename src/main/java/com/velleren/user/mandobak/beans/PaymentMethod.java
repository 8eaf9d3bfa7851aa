package com.velleren.user.mandobak.beans;

public class PaymentMethod
{
    String name ;
    /**
     * "1" when the method is offered.
     */
    String display ;

    public String getName() { return name; }

    public String getDisplay() { return display; }
}
