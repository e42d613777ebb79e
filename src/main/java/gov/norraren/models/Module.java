/*
 * Describes one navigable screen: its fragment, whether it needs a login, whether it works
 * offline, and optional user-type lists that block access or mark it unsupported. Both checks read
 * the shared Data.userProfile, so their results change whenever that profile is set or cleared.
 */
package gov.norraren.models;

import androidx.fragment.app.Fragment;

import gov.norraren.stores.Data;

@SuppressWarnings("unused")
public class Module {

    public Fragment fragment;
    public boolean requireLogin;
    public boolean ableOffLine;
    public String notAllowUserTypeList;
    public String notSupportList;

    public Module(Fragment fragment, boolean requireLogin, boolean ableOffLine) {
        this.fragment = fragment;
        this.requireLogin = requireLogin;
        this.ableOffLine = ableOffLine;
        this.notAllowUserTypeList = null;
        this.notSupportList = null;
    }

    public Module(Fragment fragment, boolean requireLogin, boolean ableOffLine, String notSupportList, String notAllowUserTypeList) {
        this.fragment = fragment;
        this.requireLogin = requireLogin;
        this.ableOffLine = ableOffLine;
        this.notAllowUserTypeList = notAllowUserTypeList;
        this.notSupportList = notSupportList;
    }

    public Fragment getModuleFragment() {
        return fragment;
    }

    /**
     * With a block list, access needs requireLogin and a loaded profile whose userType is not
     * found in the list; a module with a block list and requireLogin false is always refused.
     * Example: list "w,c" with userType "c" gives false, userType "m" gives true.
     */
    public boolean isUserAllow() {
        if (notAllowUserTypeList != null) {
            if (requireLogin && Data.userProfile != null)
                return !notAllowUserTypeList.contains(Data.userProfile.userType);
            else return false;
        }
        return true;
    }

    /**
     * No list means supported; otherwise a profile must be loaded and its userType not found in
     * the list, so list "m" with userType "m" gives false. The check is a substring test, not a
     * split on commas.
     */
    public boolean isFunctionSupport() {
        return notSupportList == null || (Data.userProfile != null && !notSupportList.contains(Data.userProfile.userType));
    }

    public boolean isRequireLogin() {
        return requireLogin;
    }

    public boolean isAbleOffLine() {
        return ableOffLine;
    }
}
