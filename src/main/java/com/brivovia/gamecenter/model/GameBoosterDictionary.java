package com.brivovia.gamecenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Booster classification lists: package names and (lower-case) label parts of non-games, and the
 * package names of popular games. The lists start empty and are filled in place.
 */
public class GameBoosterDictionary {

    private final List<String> packageNames = new ArrayList<String>();
    private final List<String> appNames = new ArrayList<String>();
    private final List<String> popularGames = new ArrayList<String>();

    public List<String> getPackageNames() {
        return packageNames;
    }

    public List<String> getAppNames() {
        return appNames;
    }

    public List<String> getPopularGames() {
        return popularGames;
    }
}
