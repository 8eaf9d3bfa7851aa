/*
 * Type in the mandoober package inheriting beans Questions_Response without changes.
 */
package com.velleren.user.mandobak.mandoober.pojos;

public class Questions_Response extends com.velleren.user.mandobak.beans.Questions_Response {}
