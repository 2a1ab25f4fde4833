/*
 * Builds fragments from integer type codes and can keep one instance per type. getFragment checks
 * the cache first when useCache is true. Otherwise it creates an instance from the switch, tags it
 * with setFragmentType and stores it if caching is on. getFragmentFromCache, removeFragment and
 * clearCache let callers read or drop cached entries without creating anything.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Context;
import android.util.SparseArray;

import com.brivovia.gamecenter.logger.L;
import com.brivovia.gamecenter.util.Util;

/**
 * Factory to create fragment.
 */
public class FragmentFactory {
    /**
     * Keyed by type code, so the cache holds at most one instance per type, and a later put
     * replaces the earlier one.
     */
    private SparseArray<BaseFragment> mFragmentCache = new SparseArray<BaseFragment>();
    private Context mContext = null;

    /**
     * Every code must be distinct, since each one keys both the switch and the cache.
     */
    public static final int FRAGMENT_TYPE_LARGE_PICTURE = 0x1000;
    public static final int FRAGMENT_TYPE_GIFT_CENTER_HOST = 0x1001;
    public static final int FRAGMENT_TYPE_GIFT_DETAIL = 0x1002;
    
    public static final int FRAGMENT_TYPE_INDEX = 0x0001;
    public static final int FRAGMENT_TYPE_CATEGORY = 0x0002;
    public static final int FRAGMENT_TYPE_RANK = 0x0003;
    public static final int FRAGMENT_TYPE_FEATURED = 0x0004;
    public static final int FRAGMENT_TYPE_PERSONAL_CENTER = 0x0005;
    public static final int FRAGMENT_TYPE_COMMON_SETTINGS = 0x0006;
    public static final int FRAGMENT_TYPE_GUIDE_GROUP = 0x0010;
    public static final int FRAGMENT_TYPE_GUIDE_DETAIL = 0x0011;
    public static final int FRAGMENT_TYPE_ABOUT = 0x0012;
    public static final int FRAGMENT_TYPE_SEARCH = 0x0013;
    public static final int FRAGMENT_TYPE_DETAIL = 0x0014;
    public static final int FRAGMENT_TYPE_CATEGORY_DETAIL = 0x0015;
    public static final int FRAGMENT_TYPE_FEATURED_DETAIL = 0x0016;
    
    public static final int FRAGMENT_TYPE_WEBVIEW_POST = 0x2002;
    public static final int FRAGMENT_TYPE_ACCOUNT_DETAIL = 0x2003;
    public static final int FRAGMENT_TYPE_MESSAGE = 0x2004;
    public static final int FRAGMENT_TYPE_CHANGE_LANG = 0x3001;
    public static final int FRAGMENT_TYPE_FEEDBACK = 0x3002;
    public static final int FRAGMENT_TYPE_AGREEMENT = 0x3003;
    

    public FragmentFactory(Context context) {
        mContext = context;
    }

    /**
     * Example: two calls with FRAGMENT_TYPE_FEEDBACK and useCache true build one FeedbackFragment,
     * cache it under 0x3002 and return that same instance both times. With useCache false a new
     * instance is built every time, and the cache is neither read nor changed.
     */
    public BaseFragment getFragment(int fragmentType, boolean useCache) {
        BaseFragment fragment = null;
        if (useCache) {
            fragment = mFragmentCache.get(fragmentType);
            if (fragment != null) {
                L.d("Hit the Fragment Cache, Fragment: %d, Type: %d", fragment.hashCode(), fragmentType);
                return fragment;
            }
        }
        L.d("FragmentFactory create fragment, type: " + fragmentType + " useCache: " + useCache);

        switch (fragmentType) {
        case FRAGMENT_TYPE_GIFT_CENTER_HOST:
            fragment = new GiftCenterHostFragment();
            break;
        case FRAGMENT_TYPE_GIFT_DETAIL:
            fragment = new GiftDetailFragment();
            break;
        case FRAGMENT_TYPE_INDEX:
            fragment = new HomeFragment2();
            break;
        case FRAGMENT_TYPE_CATEGORY:
            fragment = new CategoryFragment2();
            break;
        case FRAGMENT_TYPE_RANK:
            fragment = new RankFragment();
            break;
        case FRAGMENT_TYPE_FEATURED:
            fragment = new FeaturedFragment();
            break;
        case FRAGMENT_TYPE_PERSONAL_CENTER:
            fragment = new AccountCenterFragment();
            break;
        case FRAGMENT_TYPE_COMMON_SETTINGS:
            fragment = new SettingsFragment();
            break;
        case FRAGMENT_TYPE_GUIDE_GROUP:
            fragment = new GameGuideGroupFragment();
            break;
        case FRAGMENT_TYPE_GUIDE_DETAIL:
            fragment = new GameGuideDetailFragment();
            break;
        case FRAGMENT_TYPE_ABOUT:
            fragment = new AboutFragment();
            break;
        case FRAGMENT_TYPE_SEARCH:
            fragment = new SearchFragment();
            break;
        case FRAGMENT_TYPE_DETAIL:
            fragment = new AppDetailsFragment();
            break;
        case FRAGMENT_TYPE_WEBVIEW_POST:
            fragment = new WebviewPostFragment();
            break;
        case FRAGMENT_TYPE_ACCOUNT_DETAIL:
            fragment = new AccountDetailFragment();
            break;
        case FRAGMENT_TYPE_MESSAGE:
            fragment = new MessageCenterFragment();
            break;
        case FRAGMENT_TYPE_CHANGE_LANG:
            fragment = new SwitchLangFragment();
        	break;
        case FRAGMENT_TYPE_FEEDBACK:
            fragment = new FeedbackFragment();
            break;
        case FRAGMENT_TYPE_AGREEMENT:
            fragment = new AgreementFragment();
            break;
        case FRAGMENT_TYPE_CATEGORY_DETAIL:
            fragment = new CategoryDetailFragment();
            break;
        case FRAGMENT_TYPE_FEATURED_DETAIL:
            fragment = new FeaturedDetailsFragment();
            break;
        default:
            // An unknown type throws instead of returning null, so callers never get null, and the
            // null check below always passes.
            throw new RuntimeException(Util.format("Can not find fragment with type: %d", fragmentType));
        }
        if (fragment != null) {
            // The type is set before caching, so a cached instance already carries its code when
            // it is handed out later.
            fragment.setFragmentType(fragmentType);
        }
        if (useCache) {
            L.d("Set the Fragment Cache, Fragment: %d, Type: %d", fragment.hashCode(), fragmentType);
            mFragmentCache.put(fragmentType, fragment);
        }
        return fragment;
    }

    public BaseFragment getFragmentFromCache(int fragmentType) {
        // Returns null when nothing is cached for the type; it never creates a fragment.
        BaseFragment fragment = mFragmentCache.get(fragmentType);
        return fragment;
    }

    public void removeFragment(int fragmentType) {
        // Only the factory's reference is dropped, and the next cached getFragment for this type
        // builds a fresh instance.
        mFragmentCache.remove(fragmentType);
    }

    public void clearCache() {
        mFragmentCache.clear();
    }
}
