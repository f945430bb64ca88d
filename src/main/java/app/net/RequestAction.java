/*
 * Only two answers exist, and FollowRequestActionRequest sends a null answer as Decline.
 */
package app.net;

/**
 * Answer to a follow request, sent by FollowRequestActionRequest as "action" (the lower-case name).
 */
public enum RequestAction
{
    Accept,
    Decline
}
