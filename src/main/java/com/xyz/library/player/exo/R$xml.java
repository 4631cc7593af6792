package com.xyz.library.player.exo;

public final class R$xml {

    /**
     * The class only carries static constants, so nothing instantiates it.
     */
    private R$xml() {
    }

    /**
     * The xml of the file paths.
     */
    public static final int file_paths = 2132082688;
}
