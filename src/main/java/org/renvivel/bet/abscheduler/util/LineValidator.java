/*
 * Two-step contract in which validate checks and captures a line and update applies it.
 */
package org.renvivel.bet.abscheduler.util;

public interface LineValidator
{
    boolean validate();
    void update();
}
