/*
 * Its list of payment methods arrives under product, next to an int success flag.
 */
package com.velleren.user.mandobak.beans;

import java.util.List;

public class PaymentMethodsResponse
{
    int success ;
    List<PaymentMethod> product ;

    public int getSuccess() { return success; }

    public List<PaymentMethod> getProduct() { return product; }
}
