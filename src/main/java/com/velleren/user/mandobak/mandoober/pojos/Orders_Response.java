/*
 * Type in the mandoober package inheriting beans Orders_Response without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Orders_Response extends com.velleren.user.mandobak.beans.Orders_Response {}
