/*
 * Single-method callback that receives a value; here it carries granted or denied permission
 * lists.
 */
package permission;

public interface PermissionListener<T> {

    void onAction(T data);
}
