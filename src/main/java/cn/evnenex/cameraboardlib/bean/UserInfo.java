/*
 * Holds one user id as text, which starts out as "0".
 */
package cn.evnenex.cameraboardlib.bean;

public class UserInfo {
    private String userId = "0";

    public String getUserId() {
        return userId;
    }
}
