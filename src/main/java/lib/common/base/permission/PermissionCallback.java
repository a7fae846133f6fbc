package lib.common.base.permission;

/**
 * One runtime permission to ask for and what to do with the answer.
 */
public abstract class PermissionCallback {

    public abstract String getPermission();

    public abstract void onResult(boolean granted);
}
