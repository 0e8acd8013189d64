package com.jalralor.showcase.obj;

/**
 * One time slot of a session (start, end, room, level, venue). It is shown with the same display
 * setup as a session row, so it shares SessionObject's fields and lines.
 */
public class Schedule extends SessionObject {
}
