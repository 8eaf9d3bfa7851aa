/*
 * Type in the mandoober package inheriting beans Info_response without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Info_response extends com.velleren.user.mandobak.beans.Info_response {}
