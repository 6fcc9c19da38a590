/*
 * Declares an empty socket service class with no fields or methods.
 */
package com.renritor.warmapp.service.socket;

public class CommunicateSocket {
}
