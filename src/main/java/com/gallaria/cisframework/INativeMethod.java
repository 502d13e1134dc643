/*
 * A single outgoing channel that takes a target object, a method name and a JSON message text.
 */
package com.gallaria.cisframework;

/**
 * The way out to the game: the Unity side hands in the implementation through
 * CISApplication.RegistNativeMothod.
 */
public interface INativeMethod {
    void SendMessage(String target, String method, String msgJson);
}
