/*
 * Wraps a Stat with an enable flag; create returns an enabled wrapper around the given Stat.
 */
package com.brivovia.gamecenter.model;

public class ExposureStat {

    public boolean enable;

    public Stat stat;

    public static ExposureStat create(Stat stat) {
        ExposureStat exposureStat = new ExposureStat();
        exposureStat.enable = true;
        exposureStat.stat = stat;
        return exposureStat;
    }
}
