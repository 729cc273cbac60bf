// Stand-in for the publisher SDK's ShareCallback (the SDK is not served anywhere).
package callbacks;

public interface ShareCallback {
    void onSuccess();
    void onCancel();
    void onFailed(int code, String message);
}
