/*
 * Type in the mandoober package inheriting beans Check_Model without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Check_Model extends com.velleren.user.mandobak.beans.Check_Model {}
