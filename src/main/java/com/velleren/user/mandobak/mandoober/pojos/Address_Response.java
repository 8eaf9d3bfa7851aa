/*
 * Type in the mandoober package inheriting beans Address_Response without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Address_Response extends com.velleren.user.mandobak.beans.Address_Response {}
