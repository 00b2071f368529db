package com.calmezo.callfromgrinchthegreenguy.Waiting;

/**
 * The video call's waiting screen shows the same layout as the voice call's.
 */
public class WaintingVideo extends WaitingCall {
}
