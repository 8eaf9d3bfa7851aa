/*
 * Type in the mandoober package inheriting beans Messages_Response without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Messages_Response extends com.velleren.user.mandobak.beans.Messages_Response {}
