package rensatia;

import java.io.IOException;

/**
 * An IOException, so loadLevel's callers can handle both in one catch.
 */
class LevelFormatException extends IOException{}
