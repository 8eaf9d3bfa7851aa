/*
 * Type in the mandoober package inheriting beans Login_response without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Login_response extends com.velleren.user.mandobak.beans.Login_response {}
