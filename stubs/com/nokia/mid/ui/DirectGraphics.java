/*
 * Stand-in for Nokia's UI API type com.nokia.mid.ui.DirectGraphics, which a Nokia phone
 * provides. GameCanvas only names the type, so it has no members.
 */
package com.nokia.mid.ui;

public interface DirectGraphics
{
}
