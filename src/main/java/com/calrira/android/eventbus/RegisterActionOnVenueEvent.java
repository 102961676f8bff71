package com.calrira.android.eventbus;

/**
 * The user reserved, cancelled or redeemed a vieno at a venue.
 */
public class RegisterActionOnVenueEvent {
}
