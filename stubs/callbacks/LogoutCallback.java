// Stand-in for the publisher SDK's LogoutCallback (the SDK is not served anywhere).
package callbacks;

public interface LogoutCallback {
    void onLogout(int code, String message);
}
