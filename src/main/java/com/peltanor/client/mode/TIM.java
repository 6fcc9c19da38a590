/*
 * Byte type codes telling login apart from ordinary messages.
 */
package com.peltanor.client.mode;

public class TIM {

    public static final byte TIM_LOGIN = 1;
    public static final byte TIM_MESSAGE = 2;

}
