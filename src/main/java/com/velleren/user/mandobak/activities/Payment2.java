package com.velleren.user.mandobak.activities;

/**
 * The credit-card payment. The gateway's checkout page offers both cards, so it is Payment as is.
 */
public class Payment2 extends Payment {
}
