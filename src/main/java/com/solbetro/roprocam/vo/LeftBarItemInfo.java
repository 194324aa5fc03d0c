package com.solbetro.roprocam.vo;

/**
 * Element type of the player's unused left-bar lists.
 */
public class LeftBarItemInfo {
}
