package com.brivovia.gamecenter.manager;

/**
 * LanguageManager passes type 1 for language changes.
 */
public interface IConfigInformationChangeNotifier {
    public void onConfigInformationChanged( int type, String oldvalue, String newvalue ); 
}
