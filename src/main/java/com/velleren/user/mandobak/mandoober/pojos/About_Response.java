/*
 * Type in the mandoober package inheriting beans About_Response without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class About_Response extends com.velleren.user.mandobak.beans.About_Response {}
