package net.daltevel.questionbank;

/**
 * Colour of one block in the mock exam's question grid.
 */
public enum BlockColor {
    NOT_SELECTED, RIGHT_ANSWER, WRONG_ANSWER
}
