/*
 * Type in the mandoober package inheriting beans Notifications_Response without any changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Notifications_Response extends com.velleren.user.mandobak.beans.Notifications_Response {}
