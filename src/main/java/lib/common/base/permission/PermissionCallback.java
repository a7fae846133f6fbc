package lib.common.base.permission;

/**
 * One runtime permission to ask for and what to do with the answer. Subclasses give the
 * permission through getPermission() or permission().
 */
public abstract class PermissionCallback {

    public String getPermission() {
        return permission();
    }

    public String permission() {
        return getPermission();
    }

    public abstract void onResult(boolean granted);
}
