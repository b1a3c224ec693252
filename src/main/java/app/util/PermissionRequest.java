/*
 * Pairs a permission name with whether it is required; required ones are asked for on every
 * request.
 */
package app.util;

public class PermissionRequest
{
    private String permission;
    private boolean required;

    public PermissionRequest(String permission, boolean required)
    {
        this.permission = permission;
        this.required = required;
    }

    public String getPermission()
    {
        return permission;
    }

    public boolean isRequired()
    {
        return required;
    }
}
