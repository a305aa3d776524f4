package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's sound device, which MicroEmulator does not supply: it keeps the
 * play state (0 playing, 1 stopped) and makes no noise.
 */
public class Sound {
    private int state = 1;

    public Sound(byte[] data, int type) {
    }

    public int getState() {
        return state;
    }

    public void play(int loops) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }
}
