/*
 * Lifecycle of an ad: unscheduled, scheduled or deleted; Ad.getAdState defaults to ACTIVE.
 */
package com.qualatra.player.model.inner;

public enum AdState {
    INACTIVE,//No pautada
    ACTIVE,//En pautada
    DELETED//borrada
}
