package com.mobvista.msdk.out;

/**
 * Stand-in for MobVista's frame of ads (the MobVista SDK, which we don't have); the stand-in
 * loads no frames.
 */
public class Frame {
}
